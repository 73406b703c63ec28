/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.reflection;

import br.gov.pb.mp.framework.util.exception.SystemException;

public class ReflectionException extends SystemException {

	private static final long serialVersionUID = 1L;

	public ReflectionException(Throwable cause, String message) {
		super(cause, message);
	}
}
