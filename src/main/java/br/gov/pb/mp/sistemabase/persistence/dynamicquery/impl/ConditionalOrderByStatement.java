/*
 * Marker subtype of ConditionalStatement for order-by fragments, adding no behaviour.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

public class ConditionalOrderByStatement extends ConditionalStatement {

}
