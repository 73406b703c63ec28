/*
 * Spring facade for tests that saves Categoria entities through an injected PersistenceService:
 * cadastrarDuas performs two saves in one @Transaction method, cadastrarSemTransacao a single save
 * with no transaction annotation.
 */
package br.gov.pb.mp.sistemabase.teste;

import br.gov.pb.mp.sistemabase.model.service.AbstractFacade;
import br.gov.pb.mp.sistemabase.model.service.annotation.Facade;
import br.gov.pb.mp.sistemabase.model.service.annotation.Transaction;
import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fachada de um sistema: grava duas categorias numa transação.
 */
@Facade
@Service
@SuppressWarnings("unchecked")
public class CadastroFacade extends AbstractFacade {

	private static final long serialVersionUID = 1L;

	/**
	 * Optional injection: if the context has no PersistenceService the field stays null.
	 */
	@Autowired(required = false)
	private PersistenceService persistenceService;

	@Transaction
	public void cadastrarDuas(String primeira, String segunda) {
		persistenceService.salvar(new Categoria(primeira));
		persistenceService.salvar(new Categoria(segunda));
	}

	public void cadastrarSemTransacao(String nome) {
		persistenceService.salvar(new Categoria(nome));
	}
}
