/*
 * JPA entity for a task, made of a generated Long id and a title, on top of the framework's
 * AbstractEntity.
 */
package br.gov.pb.mp.exemplo;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A entidade do exemplo.
 */
@Entity
public class Tarefa extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Left null by new objects; the persistence provider assigns it when the task is first saved.
	 */
	@Id
	@GeneratedValue
	private Long id;

	private String titulo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}
