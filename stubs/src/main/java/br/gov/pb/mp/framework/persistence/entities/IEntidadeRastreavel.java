/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.entities;

import java.util.Date;

/**
 * Entidade que guarda quem e quando a registrou, atualizou e excluiu.
 */
public interface IEntidadeRastreavel {

	void setDataRegistro(Date data);

	Object getUsuarioRegistro();

	void setUsuarioRegistro(Object usuario);

	Object getUsuarioAtualizacao();

	void setUsuarioAtualizacao(Object usuario);

	void setDataAtualizacao(Date data);

	void setDataExclusao(Date data);

	void setUsuarioExclusao(Object usuario);
}
