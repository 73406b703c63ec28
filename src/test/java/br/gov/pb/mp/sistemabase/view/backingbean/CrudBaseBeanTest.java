/*
 * Drives one CategoriaCrudBean through a full single-page CRUD cycle (search, insert, edit,
 * detail, delete, back) and checks its state flags, its list and the last FacesMessage after each
 * step. Request parameters and messages come from the JSF fixtures inherited from JsfTeste. Each
 * step that picks a record reads the id from a request parameter, so the test adds that parameter
 * before the call.
 */
package br.gov.pb.mp.sistemabase.view.backingbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.sistemabase.teste.CategoriaCrudBean;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;

import javax.faces.application.FacesMessage;

import org.junit.Test;

public class CrudBaseBeanTest extends JsfTeste {

	@Test
	public void crudDeUmaPagina() {
		CategoriaCrudBean bean = new CategoriaCrudBean();
		// The expected outcome matches "page." followed by the bean's simple class name, and a
		// fresh bean starts in search state with an empty list.
		assertEquals("page.CategoriaCrudBean", bean.manter());
		assertTrue(bean.isEstadoPesquisar());
		assertTrue(bean.getObjetos().isEmpty());

		bean.novo();
		assertTrue(bean.isEstadoIncluir());
		bean.getObjeto().setNome("Livros");
		// A null outcome keeps the user on the same page. After an insert the bean stays in
		// include state, unlike after an edit, and the new record is already in getObjetos.
		assertNull(bean.salvar());
		assertEquals("Registro de Categoria gravado.", ultimaMensagem().getSummary());
		assertTrue(bean.isEstadoIncluir());
		assertEquals(1, bean.getObjetos().size());
		// The generated id is read back from the list because later steps pass it as text through
		// request parameters.
		String id = bean.getObjetos().get(0).getId().toString();

		request.addParameter("editar_id", id);
		bean.prepararParaEditar();
		assertTrue(bean.isEstadoEditar());
		assertEquals("Livros", bean.getObjeto().getNome());
		bean.getObjeto().setNome("Livros usados");
		bean.salvar();
		// Saving an edit sends the bean back to search state.
		assertTrue(bean.isEstadoPesquisar());

		// Detail reads the parameter entidade_id, not a name built from the action.
		request.addParameter("entidade_id", id);
		bean.prepararParaDetalhar();
		assertTrue(bean.isEstadoDetalhar());
		assertEquals("Livros usados", bean.getObjeto().getNome());

		request.addParameter("excluir_id", id);
		bean.prepararParaExcluir();
		bean.excluir();
		assertEquals("Categoria excluído(a) com sucesso.", ultimaMensagem().getSummary());
		assertTrue(bean.getObjetos().isEmpty());
		// The editar_id parameter added earlier is still on the request, so this call looks up the
		// deleted id and posts the not-found message.
		bean.prepararParaEditar();
		assertEquals("Registro não encontrado.", ultimaMensagem().getSummary());

		bean.novo();
		bean.voltar();
		assertTrue(bean.isEstadoPesquisar());
	}

	@Test
	public void regraDeNegocioNoSalvar() {
		CategoriaCrudBean bean = new CategoriaCrudBean();
		bean.novo();
		// Saving with no name breaks a business rule. The result is a null outcome, a WARN message
		// and the bean still in include state.
		assertNull(bean.salvar());
		FacesMessage mensagem = ultimaMensagem();
		assertEquals(FacesMessage.SEVERITY_WARN, mensagem.getSeverity());
		assertEquals("Informe o nome de categoria.", mensagem.getSummary());
		assertTrue(bean.isEstadoIncluir());
		// On a rule failure the bean marks the request map with keepConversation under the same
		// key.
		assertEquals("keepConversation", externalContext.getRequestMap().get("keepConversation"));
	}
}
