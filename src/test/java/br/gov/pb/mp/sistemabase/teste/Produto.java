/*
 * JPA entity with a name, price and optional category. It implements
 * IEntidadeExcluivelLogicamente, so excluir sets excluido to TRUE and keeps the row, and
 * apenasNaoExcluidos searches leave such rows out. @Name supplies singular and plural words for
 * the type.
 */
package br.gov.pb.mp.sistemabase.teste;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.persistence.entities.IEntidadeExcluivelLogicamente;
import br.gov.pb.mp.sistemabase.view.annotation.Name;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
@Name(singular = "produto", plural = "produtos")
public class Produto extends AbstractEntity implements IEntidadeExcluivelLogicamente {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private String nome;

	private Double preco;

	/**
	 * Many-to-one link; saving with a Categoria that has no id stores null, as
	 * PersistenceServiceTest checks.
	 */
	@ManyToOne
	private Categoria categoria;

	/**
	 * Null in an example leaves it out of the search; saved as FALSE by default and set TRUE by
	 * excluir.
	 */
	private Boolean excluido;

	public Produto() {
	}

	public Produto(String nome, Double preco, Categoria categoria) {
		this.nome = nome;
		this.preco = preco;
		this.categoria = categoria;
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

	public Double getPreco() {
		return preco;
	}

	public void setPreco(Double preco) {
		this.preco = preco;
	}

	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	public Boolean getExcluido() {
		return excluido;
	}

	public void setExcluido(Boolean excluido) {
		this.excluido = excluido;
	}
}
