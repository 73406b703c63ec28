/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.log;

/**
 * Operações registradas no log de operações (WSLog).
 */
public enum TipoOperacao {

	INCLUSAO("INCLUSAO"), ALTERACAO("ALTERACAO"), EXCLUSAO("EXCLUSAO"), CONSULTA("CONSULTA");

	private final String operacao;

	TipoOperacao(String operacao) {
		this.operacao = operacao;
	}

	public String getOperacao() {
		return operacao;
	}
}
