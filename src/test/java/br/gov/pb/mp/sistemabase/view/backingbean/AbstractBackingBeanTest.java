/*
 * Exercises AbstractBackingBean inside the JSF test context: message lookup and severities,
 * conversion of exceptions into messages, paging of CRUD beans by scroller events and by request
 * parameter, and helpers for select items, property copying, request-parameter binding, login
 * state and file download. A bare anonymous subclass serves most checks, while CategoriaCrudBean
 * and ProdutoBean cover paging. Expected texts come from the message bundle that JsfTeste sets.
 */
package br.gov.pb.mp.sistemabase.view.backingbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.framework.persistence.exception.BusinessRuleException;
import br.gov.pb.mp.framework.persistence.exception.ValidationException;
import br.gov.pb.mp.framework.persistence.paging.PagedList;
import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.sistemabase.teste.Categoria;
import br.gov.pb.mp.sistemabase.teste.CategoriaCrudBean;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;
import br.gov.pb.mp.sistemabase.teste.Produto;
import br.gov.pb.mp.sistemabase.teste.ProdutoBean;

import java.util.Arrays;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.model.SelectItem;

import org.apache.myfaces.test.mock.MockServletOutputStream;
import org.junit.Test;
import org.richfaces.event.DataScrollerEvent;

@SuppressWarnings("unchecked")
public class AbstractBackingBeanTest extends JsfTeste {

	private final AbstractBackingBean bean = new AbstractBackingBean() {
		private static final long serialVersionUID = 1L;
	};

	@Test
	public void ordemDeBuscaDasMensagens() {
		// A key found in the bundle is formatted with its arguments and queued with INFO severity.
		bean.addMessage("view.msg.salvo.sucesso", new Object[] { "X" });
		assertEquals("Registro de X gravado.", ultimaMensagem().getSummary());
		assertEquals(FacesMessage.SEVERITY_INFO, ultimaMensagem().getSeverity());
		bean.addAviso("erro.impressao.data");
		assertEquals("Informe a data inicial e a data final.", ultimaMensagem().getSummary());
		assertEquals(FacesMessage.SEVERITY_WARN, ultimaMensagem().getSeverity());
		// A key missing from the bundle is shown as the key in brackets.
		bean.addError("chave.inexistente");
		assertEquals("[chave.inexistente]", ultimaMensagem().getSummary());
		assertEquals(FacesMessage.SEVERITY_ERROR, ultimaMensagem().getSeverity());
		// With a field id the text goes into the request map under the id plus "_MESSAGES"; the
		// count of 3 shows it is not also queued as a FacesMessage.
		bean.addAviso("view.msg.excluido.sucesso", new Object[] { "item" }, "campo");
		assertEquals("Item excluído(a) com sucesso.", externalContext.getRequestMap().get("campo_MESSAGES"));
		assertEquals(3, mensagens().size());
	}

	@Test
	public void mensagensDeExcecoes() {
		// Validation and business-rule exceptions, even inside a SystemException, give WARN with
		// the bundle text, and addException returns the text it shows.
		assertEquals("Informe o nome de produto.", bean.addException(new ValidationException("erro.nome.obrigatorio", "produto")));
		assertEquals(FacesMessage.SEVERITY_WARN, ultimaMensagem().getSeverity());
		assertEquals("O preço não pode ser negativo.",
				bean.addException(new SystemException(new BusinessRuleException("erro.preco.negativo"))));
		assertEquals(FacesMessage.SEVERITY_WARN, ultimaMensagem().getSeverity());
		// Other exceptions show their message in brackets as ERROR, and a SystemException with a
		// null message falls back to a generic text.
		assertEquals("[falhou]", bean.addException(new IllegalStateException("falhou")));
		assertEquals(FacesMessage.SEVERITY_ERROR, ultimaMensagem().getSeverity());
		assertEquals("Ocorreu um erro inesperado.", bean.addException(new SystemException((String) null)));
		assertEquals(FacesMessage.SEVERITY_ERROR, ultimaMensagem().getSeverity());
	}

	/**
	 * Assumes the bean's list is a PagedList.
	 */
	private static int paginaCorrente(List lista) {
		return ((PagedList<?>) lista).getPageInfo().get("currentPage");
	}

	@Test
	public void paginacaoPorEventosEParametro() {
		// 25 products and 25 categories, 10 per page, so each bean sees 3 pages.
		for (int i = 1; i <= 25; i++) {
			JsfTeste.servico().salvar(new Produto("P" + i, 1.0, null));
			JsfTeste.servico().salvar(new Categoria("C" + i));
		}
		JsfTeste.servico().commit();
		CategoriaCrudBean crud = new CategoriaCrudBean();
		// manter runs the first search; the loop keeps reading this same list, so each event must
		// move it to a new page in place.
		crud.manter();
		List objetos = crud.getObjetos();
		HtmlOutputText scroller = new HtmlOutputText();
		// Each event with the page it must reach: from page 1, next gives 2, last 3, previous 2,
		// first 1, fastforward 2, fastrewind 1, and a plain number jumps to that page.
		String[][] eventos = { { "next", "2" }, { "last", "3" }, { "previous", "2" }, { "first", "1" },
				{ "fastforward", "2" }, { "fastrewind", "1" }, { "3", "3" } };
		for (String[] evento : eventos) {
			crud.actionListener(new DataScrollerEvent(scroller, evento[0]));
			assertEquals(evento[0], Integer.parseInt(evento[1]), paginaCorrente(objetos));
		}
		// The loop ends on page 3, whose first row is the 21st category.
		assertEquals("C21", ((Categoria) objetos.get(0)).getNome());

		ProdutoBean produtos = new ProdutoBean();
		// inicio reads the page parameter, so the first search opens page 2, which starts at P11.
		request.addParameter("page", "2");
		produtos.inicio();
		assertEquals(2, paginaCorrente(produtos.getObjetos()));
		assertEquals("P11", produtos.getObjetos().get(0).getNome());
	}

	@Test
	public void servicosDeSessaoRequisicaoERespota() throws Exception {
		Categoria a = new Categoria("A");
		a.setId(1L);
		Categoria b = new Categoria("B");
		b.setId(2L);
		// The string is not an entity and is skipped; labels come from nome, values from the id,
		// and ids in the last list, here B's 2, mark their items disabled.
		List<SelectItem> itens = bean.select(Arrays.asList(a, "não entidade", b), "nome", Arrays.asList(2L));
		assertEquals(2, itens.size());
		assertEquals("A", itens.get(0).getLabel());
		assertEquals(1L, itens.get(0).getValue());
		assertTrue(itens.get(1).isDisabled());
		assertTrue(bean.listContains(Arrays.asList(a, b), 2L));

		// Copies only the named property, so the copies have no id.
		List<Categoria> copias = bean.copyPropertiesList(Arrays.asList(a, b), "nome");
		assertEquals("B", copias.get(1).getNome());
		assertNull(copias.get(1).getId());

		// Only parameters under the filtro prefix are bound, so outro.nome is ignored; the nested
		// path creates the category and converts "5" to a Long id.
		request.addParameter("filtro.nome", "Bebidas");
		request.addParameter("filtro.categoria.id", "5");
		request.addParameter("outro.nome", "x");
		Produto produto = (Produto) bean.getParamProperties(new Produto(), "filtro");
		assertEquals("Bebidas", produto.getNome());
		assertEquals(Long.valueOf(5), produto.getCategoria().getId());

		// putAutorizacao keeps the logon in the session, with the login under LOGIN, and hasAuth
		// answers from its permissions until removeAutorizacao clears them.
		bean.putAutorizacao(logon("maria", "segredo"));
		assertEquals("maria", externalContext.getSessionMap().get("LOGIN"));
		assertEquals("12345", bean.getUsuarioLogado().getMatricula());
		assertTrue(bean.hasAuth("RELATORIO"));
		assertFalse(bean.hasAuth("FINANCEIRO"));
		bean.removeAutorizacao();
		assertNull(bean.getLogon());
		assertFalse(bean.hasAuth("RELATORIO"));

		// Writes the bytes as an attachment download and marks the response complete, so JSF
		// renders nothing more.
		AbstractBackingBean.setBytes(new byte[] { 7, 8, 9 }, "application/pdf", "rel.pdf");
		assertEquals("application/pdf", response.getContentType());
		assertEquals("attachment; filename=\"rel.pdf\"", response.getHeader("Content-disposition"));
		assertArrayEquals(new byte[] { 7, 8, 9 }, ((MockServletOutputStream) response.getOutputStream()).content());
		assertTrue(facesContext.getResponseComplete());
	}
}
