/*
 * Serializable holder of a user's login, password, nome and matricula, with plain accessors and no
 * logic of its own.
 */
package br.gov.pb.mp.sistemabase.model.entities;

import java.io.Serializable;

/**
 * Usuário de um Sistema-Web.
 */
public class Usuario implements Serializable {

	private static final long serialVersionUID = -1286935745342185270L;

	private String login;

	/**
	 * Filled only for authentication calls; the access-control tests expect autenticar to leave it
	 * null in the Usuario passed in.
	 */
	private String password;

	private String nome;

	private String matricula;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}
}
