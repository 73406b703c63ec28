/*
 * Resolves an expression string to the object it denotes.
 */
package br.gov.pb.mp.sistemabase.view;

public interface JSFTagValue {
	public Object getValue(String expression);
}
