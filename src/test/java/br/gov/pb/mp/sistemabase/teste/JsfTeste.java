/*
 * Base for JSF tests: each test gets a myfaces-test context whose message bundle is the test
 * resources, plus a single static PersistenceService that servico() creates on first use and beans
 * such as CategoriaCrudBean and ProdutoBean share. tearDown disposes that service through encerra
 * and clears the field, so the next test gets a fresh one. logon builds an authorised ILogon, and
 * mensagens and ultimaMensagem read the FacesMessages queued in the current context.
 */
package br.gov.pb.mp.sistemabase.teste;

import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.impl.ControleAcessoWSAcessoServiceImpl;
import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;

import org.apache.myfaces.test.base.junit4.AbstractJsfTestCase;
import org.junit.After;
import org.junit.Before;

/**
 * Contexto JSF de teste (myfaces-test), com o arquivo de mensagens da aplicação e, quando
 * pedido, o PersistenceService sobre o H2.
 */
public abstract class JsfTeste extends AbstractJsfTestCase {

	/**
	 * Static, so every call to servico() during a test returns the same instance; null between
	 * tests.
	 */
	private static PersistenceService service;

	@Before
	@Override
	public void setUp() throws Exception {
		// super.setUp must run first because it creates the application object configured on the
		// next line.
		super.setUp();
		application.setMessageBundle("messages.TesteResources");
	}

	@After
	@Override
	public void tearDown() throws Exception {
		if (service != null) {
			encerra(service);
			service = null;
		}
		super.tearDown();
	}

	/** Desfaz o que não foi confirmado e fecha a sessão e a SessionFactory do serviço. */
	@SuppressWarnings("rawtypes")
	public static void encerra(PersistenceService persistenceService) {
		// Pending changes are rolled back before the sessions close, and the factory is closed
		// last since the sessions come from it.
		persistenceService.rollback();
		persistenceService.closeSessions();
		persistenceService.getSessionFactory().close();
	}

	@SuppressWarnings("rawtypes")
	public static PersistenceService servico() {
		if (service == null) {
			service = new PersistenceService();
		}
		return service;
	}

	protected ILogon logon(String login, String senha) throws Exception {
		Usuario usuario = new Usuario();
		usuario.setLogin(login);
		usuario.setPassword(senha);
		// The returned ILogon is what AbstractBackingBeanTest stores with putAutorizacao.
		return new ControleAcessoWSAcessoServiceImpl().autorizar(usuario, "SISBASE");
	}

	protected List<FacesMessage> mensagens() {
		List<FacesMessage> mensagens = new ArrayList<FacesMessage>();
		for (Iterator<FacesMessage> it = facesContext.getMessages(); it.hasNext();) {
			mensagens.add(it.next());
		}
		return mensagens;
	}

	protected FacesMessage ultimaMensagem() {
		List<FacesMessage> mensagens = mensagens();
		// Throws IndexOutOfBoundsException when no message has been queued.
		return mensagens.get(mensagens.size() - 1);
	}
}
