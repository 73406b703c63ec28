/*
 * Contract for enum-like types that expose one string value.
 */
package br.gov.pb.mp.sistemabase.persistence.types;

public interface IEnumUserType {

	public String getValue();
}
