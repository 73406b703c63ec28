/*
 * Stand-in for the SCA access-control types (br.gov.pb.mp.sca.entidades.autorizacao.xsd),
 * which no package registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.sca.entidades.autorizacao.xsd;

import java.io.Serializable;

public class FuncionalidadeAutorizada implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String servico;

	public FuncionalidadeAutorizada(String servico) {
		this.servico = servico;
	}

	public String getServico() {
		return servico;
	}
}
