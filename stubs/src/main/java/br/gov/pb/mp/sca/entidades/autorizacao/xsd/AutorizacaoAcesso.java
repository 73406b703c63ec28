/*
 * Stand-in for the SCA access-control types (br.gov.pb.mp.sca.entidades.autorizacao.xsd),
 * which no package registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.sca.entidades.autorizacao.xsd;

import java.io.Serializable;

public class AutorizacaoAcesso implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UsuarioAutorizado usuario;

	private final AcessoData acesso;

	public AutorizacaoAcesso(UsuarioAutorizado usuario, AcessoData acesso) {
		this.usuario = usuario;
		this.acesso = acesso;
	}

	public UsuarioAutorizado getUsuario() {
		return usuario;
	}

	public AcessoData getAcesso() {
		return acesso;
	}
}
