/*
 * Integration tests for the transaction proxy put around facades. Each test starts a Spring
 * context over the whole sistemabase package and takes the PersistenceService and CadastroFacade
 * beans from it. The tests check that a transactional facade method commits, and that a failing
 * commit is rolled back and its exception rethrown. After each test the sessions, the session
 * factory and the context are closed.
 */
package br.gov.pb.mp.sistemabase.model.service.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;
import br.gov.pb.mp.sistemabase.teste.CadastroFacade;
import br.gov.pb.mp.sistemabase.teste.Categoria;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;
import br.gov.pb.mp.sistemabase.view.backingbean.AbstractBackingBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class FacadeTransactionPostProcessorTest extends JsfTeste {

	private AnnotationConfigApplicationContext contexto;

	private PersistenceService<?> service;

	private CadastroFacade facade;

	@Before
	public void iniciaSpring() {
		contexto = new AnnotationConfigApplicationContext("br.gov.pb.mp.sistemabase");
		service = contexto.getBean(PersistenceService.class);
		facade = contexto.getBean(CadastroFacade.class);
	}

	@After
	public void fechaSpring() {
		service.closeSessions();
		service.getSessionFactory().close();
		contexto.close();
	}

	/**
	 * Closes the open sessions before listing, so the count reflects what a new session reads from
	 * the database.
	 */
	private int categorias() {
		service.closeSessions();
		return service.listAll(Categoria.class).size();
	}

	@Test
	public void metodoTransacionalDaFachada() throws Exception {
		ILogon logon = logon("maria", "segredo");
		externalContext.getSessionMap().put("logon", logon);
		externalContext.getSessionMap().put("usuario_logado", "usuario do sistema");
		// The anonymous backing bean exists only to call setSessionMap. The asserts below check
		// that it copied the logon and usuario_logado session entries into the facade.
		new AbstractBackingBean() {
			private static final long serialVersionUID = 1L;
		}.setSessionMap(facade);
		assertSame(logon, facade.getAutorizacao());
		assertEquals("usuario do sistema", facade.getUsuario());

		facade.cadastrarDuas("Romance", "Poesia");
		assertEquals(2, categorias());
	}

	@Test
	public void rollbackQuandoOCommitFalha() {
		try {
			// Saving two categories with the same name makes the commit fail; the exception must
			// reach the caller, and nothing may be left saved.
			facade.cadastrarDuas("Unica", "Unica");
			fail();
		} catch (SystemException e) {
			assertEquals("Objeto já existe.", e.getMessage());
		}
		assertEquals(0, categorias());

		// This save is not committed by the facade, so the explicit rollback discards it and the
		// count stays 0.
		facade.cadastrarSemTransacao("Pendente");
		service.rollback();
		assertEquals(0, categorias());
	}
}
