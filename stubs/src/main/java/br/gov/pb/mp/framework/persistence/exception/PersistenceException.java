/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.exception;

import br.gov.pb.mp.framework.util.exception.SystemException;

public class PersistenceException extends SystemException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}
}
