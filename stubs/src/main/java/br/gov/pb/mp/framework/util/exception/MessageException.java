/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.exception;

/**
 * Exceção cuja mensagem é uma chave do arquivo de mensagens, com seus parâmetros.
 */
public class MessageException extends SystemException {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final Object[] parameters;

	public MessageException(String key, Object... parameters) {
		super(key);
		this.key = key;
		this.parameters = parameters == null ? new Object[] {} : parameters;
	}

	public String getKey() {
		return key;
	}

	public Object[] getParameters() {
		return parameters;
	}
}
