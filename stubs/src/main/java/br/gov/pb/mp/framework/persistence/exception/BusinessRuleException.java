/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.exception;

import br.gov.pb.mp.framework.util.exception.MessageException;

public class BusinessRuleException extends MessageException {

	private static final long serialVersionUID = 1L;

	public BusinessRuleException(String key, Object... parameters) {
		super(key, parameters);
	}
}
