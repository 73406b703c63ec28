/*
 * Stand-in for the SCA access-control types (br.gov.pb.mp.sca.entidades.autorizacao.xsd),
 * which no package registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.sca.entidades.autorizacao.xsd;

import java.io.Serializable;

public class AcessoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final FuncionalidadeAutorizada[] permitidas;

	private final FuncionalidadeAutorizada[] negadas;

	public AcessoData(FuncionalidadeAutorizada[] permitidas, FuncionalidadeAutorizada[] negadas) {
		this.permitidas = permitidas;
		this.negadas = negadas;
	}

	public FuncionalidadeAutorizada[] getFuncionalidadesPermitidasArray() {
		return permitidas;
	}

	public FuncionalidadeAutorizada[] getFuncionalidadesNegadasArray() {
		return negadas;
	}
}
