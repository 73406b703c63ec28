/*
 * Audited JPA entity: implementing IEntidadeRastreavel gives it registration, update and deletion
 * dates that the persistence service fills on save and delete, as PersistenceServiceTest checks.
 * The three user fields are @Transient, so they live only in memory and are never stored.
 */
package br.gov.pb.mp.sistemabase.teste;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.persistence.entities.IEntidadeRastreavel;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
public class Cliente extends AbstractEntity implements IEntidadeRastreavel {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private String nome;

	/**
	 * Set on the first save.
	 */
	private Date dataRegistro;

	/**
	 * Set by a later save; stays null if the client is never updated, even after deletion.
	 */
	private Date dataAtualizacao;

	/**
	 * Set by excluir, which leaves the row in place.
	 */
	private Date dataExclusao;

	@Transient
	private Object usuarioRegistro;

	@Transient
	private Object usuarioAtualizacao;

	@Transient
	private Object usuarioExclusao;

	public Cliente() {
	}

	public Cliente(String nome) {
		this.nome = nome;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Date getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(Date dataRegistro) {
		this.dataRegistro = dataRegistro;
	}

	public Date getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Date dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public Date getDataExclusao() {
		return dataExclusao;
	}

	public void setDataExclusao(Date dataExclusao) {
		this.dataExclusao = dataExclusao;
	}

	public Object getUsuarioRegistro() {
		return usuarioRegistro;
	}

	public void setUsuarioRegistro(Object usuarioRegistro) {
		this.usuarioRegistro = usuarioRegistro;
	}

	public Object getUsuarioAtualizacao() {
		return usuarioAtualizacao;
	}

	public void setUsuarioAtualizacao(Object usuarioAtualizacao) {
		this.usuarioAtualizacao = usuarioAtualizacao;
	}

	public void setUsuarioExclusao(Object usuarioExclusao) {
		this.usuarioExclusao = usuarioExclusao;
	}
}
