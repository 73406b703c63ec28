package br.gov.pb.mp.sistemabase.model.service.impl;

import br.gov.pb.mp.framework.util.exception.SystemException;

/**
 * Exceção para indicar que a matrícula não foi encontrada.
 */
public class MatriculaNotFoundException extends SystemException {
	
	private static final long serialVersionUID = 3157301235436803007L;

	/**
	 * Carries a message only; no cause is chained.
	 */
	public MatriculaNotFoundException(String msg) {
	     super(msg);
	}
}
