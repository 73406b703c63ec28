/*
 * Stand-in for the SCA access-control types (br.gov.pb.mp.sca.entidades.autorizacao.xsd),
 * which no package registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.sca.entidades.autorizacao.xsd;

import java.io.Serializable;

public class UsuarioAutorizado implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String login;

	private final String nome;

	public UsuarioAutorizado(String login, String nome) {
		this.login = login;
		this.nome = nome;
	}

	public String getLogin() {
		return login;
	}

	public String getNome() {
		return nome;
	}
}
