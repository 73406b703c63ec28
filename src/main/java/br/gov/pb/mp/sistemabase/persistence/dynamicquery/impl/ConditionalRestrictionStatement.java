/*
 * Marker subtype of ConditionalStatement; joins look these up by restriction name.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

public class ConditionalRestrictionStatement extends ConditionalStatement {

}
