package br.gov.pb.mp.sistemabase.model.service.impl;

import br.gov.pb.mp.framework.util.exception.SystemException;

/**
 * Exceção para indicar um erro de chamada a uma url de sistema.
 */
public class UrlDeSistemaNaoDisponivelException extends SystemException {
	
	private static final long serialVersionUID = 5842285565430810832L;
	
	/**
	 * Carries a message only; no cause is chained.
	 */
	public UrlDeSistemaNaoDisponivelException(String msg) {
         super(msg);
    }
	
}
