package br.gov.pb.mp.sistemabase.model.service.impl;

import br.gov.pb.mp.framework.util.exception.SystemException;

/**
 * Exceção para indicar que o usuário informado é inválido.
 */
public class InvalidUsernameException extends SystemException {
	
	private static final long serialVersionUID = 3157301735436803007L;

	/**
	 * Carries a message only; no cause is chained.
	 */
	public InvalidUsernameException(String msg) {
	     super(msg);
	}

}
