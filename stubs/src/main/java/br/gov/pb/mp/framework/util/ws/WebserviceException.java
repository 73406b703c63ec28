/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.ws;

/**
 * Erro devolvido por um web service.
 */
public class WebserviceException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebserviceException(String message) {
		super(message);
	}
}
