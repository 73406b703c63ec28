package br.gov.pb.mp.sistemabase.model.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Logon que guarda os serviços concedidos ao usuário e o token da autorização.
 */
public abstract class LogonConfiguravel implements ILogon, Serializable {

	private static final long serialVersionUID = 2964812385125378931L;

	/**
	 * Never null. The getter returns this same set, so changes made through it change this logon.
	 */
	private Set<String> servicos = new HashSet<String>();

	/**
	 * Stays null when authorization is done without a system sigla.
	 */
	private String token;

	public Set<String> getServicos() {
		return servicos;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
