/*
 * Checks the navigation-based CRUD bean. Each action returns an outcome of the form
 * "ProdutoBean.<step>" and writes TITLE, SUBTITLE and BEAN_NAME into the session map. The record
 * being edited is parked in the session, so a new bean instance can restore it. Separate tests
 * cover searching through request-bound filter fields and handing the session logon and user to
 * the bean's facade.
 */
package br.gov.pb.mp.sistemabase.view.backingbean.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;
import br.gov.pb.mp.sistemabase.teste.Produto;
import br.gov.pb.mp.sistemabase.teste.ProdutoBean;

import java.util.Map;

import org.junit.Test;

@SuppressWarnings("unchecked")
public class AbstractCrudBeanV2Test extends JsfTeste {

	@Test
	public void crudComNavegacao() throws Exception {
		Map<String, Object> sessao = externalContext.getSessionMap();
		ProdutoBean bean = new ProdutoBean();
		assertEquals("ProdutoBean.novo", bean.novo());
		// Unlike the single-page bean, novo here leaves objeto null, so the test supplies the
		// Produto itself.
		assertNull(bean.getObjeto());
		assertEquals("Incluir produto", sessao.get("SUBTITLE"));

		bean.setObjeto(new Produto("Caneta", 2.0, null));
		// A successful save returns to the search outcome and rewrites the session titles for the
		// search page.
		assertEquals("ProdutoBean.inicio", bean.salvar());
		assertEquals("Registro de produto gravado.", ultimaMensagem().getSummary());
		assertEquals("Produtos", sessao.get("TITLE"));
		assertEquals("Pesquisar produtos", sessao.get("SUBTITLE"));
		assertEquals("ProdutoBean", sessao.get("BEAN_NAME"));
		assertEquals(1, bean.getObjetos().size());
		String id = bean.getObjetos().get(0).getId().toString();

		request.addParameter("editar_id", id);
		assertEquals("ProdutoBean.editar", bean.prepararParaEditar());
		assertEquals("Caneta", bean.getObjeto().getNome());
		// Preparing an edit stores the bean itself as the session object. A second ProdutoBean
		// reads it back in inicializacao, so the record survives a new bean instance.
		assertSame(bean, bean.getSessionObject());
		ProdutoBean restaurado = new ProdutoBean();
		restaurado.inicializacao();
		assertEquals("Caneta", restaurado.getObjeto().getNome());

		// This version reads detalhar_id, where the single-page bean reads entidade_id.
		request.addParameter("detalhar_id", id);
		assertEquals("ProdutoBean.detalhar", bean.prepararParaDetalhar());
		assertEquals("Detalhar produto", sessao.get("SUBTITLE"));

		request.addParameter("excluir_id", id);
		assertEquals("ProdutoBean.excluir", bean.prepararParaExcluir());
		assertEquals("ProdutoBean.inicio", bean.excluir());
		assertEquals("Produto excluído(a) com sucesso.", ultimaMensagem().getSummary());
		assertTrue(bean.getObjetos().isEmpty());
		// Deleting clears the parked session object, so a later inicializacao finds nothing to
		// restore.
		assertNull(bean.getSessionObject());

		assertEquals("ProdutoBean.inicio", bean.voltar());
	}

	@Test
	public void pesquisaPelosParametrosDoFiltro() {
		// Two records are saved and committed through the shared service before the bean exists,
		// so pesquisar must read them from the database.
		JsfTeste.servico().salvar(new Produto("Lapis", 1.0, null));
		JsfTeste.servico().salvar(new Produto("Borracha", 1.0, null));
		JsfTeste.servico().commit();
		ProdutoBean bean = new ProdutoBean();
		// The filter is filled from the request parameter named after its property path. Of the
		// two products only Lapis matches.
		request.addParameter("filtro.nome", "Lapis");
		assertEquals("ProdutoBean.inicio", bean.pesquisar());
		assertEquals(1, bean.getObjetos().size());
		assertEquals("Lapis", bean.getFiltro().getNome());
	}

	@Test
	public void fachadasRecebemOLogonDaSessao() throws Exception {
		ILogon logon = logon("maria", "segredo");
		externalContext.getSessionMap().put("logon", logon);
		externalContext.getSessionMap().put("usuario_logado", "usuario persistente");
		ProdutoBean bean = new ProdutoBean();
		bean.setupAutorizacao();
		// assertSame checks that the facade gets the very logon instance from the session, not a
		// copy.
		assertSame(logon, bean.getCadastroFacade().getAutorizacao());
		// The facade's user is taken from the separate session key usuario_logado, not from the
		// logon.
		assertEquals("usuario persistente", bean.getCadastroFacade().getUsuario());
	}
}
