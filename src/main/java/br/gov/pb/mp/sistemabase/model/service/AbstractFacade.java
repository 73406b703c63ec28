package br.gov.pb.mp.sistemabase.model.service;

import br.gov.pb.mp.sistemabase.model.entities.ILogon;

import java.io.Serializable;

/**
 * Base das fachadas (@Facade): guarda o logon e o usuário da sessão que os backing beans repassam.
 */
public abstract class AbstractFacade implements Serializable {

	private static final long serialVersionUID = -3520176851498817290L;

	/**
	 * setSessionMap fills these from the session's "logon" and "usuario_logado" entries, as
	 * FacadeTransactionPostProcessorTest checks.
	 */
	private ILogon autorizacao;

	private Object usuario;

	public ILogon getAutorizacao() {
		return autorizacao;
	}

	public void setAutorizacao(ILogon autorizacao) {
		this.autorizacao = autorizacao;
	}

	public Object getUsuario() {
		return usuario;
	}

	public void setUsuario(Object usuario) {
		this.usuario = usuario;
	}
}
