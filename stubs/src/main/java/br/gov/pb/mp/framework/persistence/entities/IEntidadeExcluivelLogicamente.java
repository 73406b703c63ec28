/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.entities;

/**
 * Entidade excluída logicamente, pela marca excluido.
 */
public interface IEntidadeExcluivelLogicamente {

	Boolean getExcluido();

	void setExcluido(Boolean excluido);
}
