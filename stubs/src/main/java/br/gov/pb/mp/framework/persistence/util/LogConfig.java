/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.util;

import java.io.Serializable;

/**
 * Dados de registro de uma operação sobre a entidade: o usuário e a marca de exclusão.
 */
public class LogConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object usuario;

	private Boolean excluido;

	public Object getUsuario() {
		return usuario;
	}

	public void setUsuario(Object usuario) {
		this.usuario = usuario;
	}

	public Boolean getExcluido() {
		return excluido;
	}

	public void setExcluido(Boolean excluido) {
		this.excluido = excluido;
	}
}
