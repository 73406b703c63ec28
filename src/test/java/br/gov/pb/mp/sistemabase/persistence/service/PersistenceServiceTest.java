/*
 * Exercises PersistenceService against the Categoria, Produto and Cliente test entities. Each test
 * builds its own service, and tearDown passes it to JsfTeste.encerra for rollback and shutdown.
 * The helpers save and commit one entity at a time; novaSessao drops the sessions so later reads
 * hit the database instead of cached objects. The tests cover saving and updating, query by
 * example, single-result lookup, logical and physical deletion, audit dates, duplicate-key errors
 * with rollback, HQL and SQL queries, and paging.
 */
package br.gov.pb.mp.sistemabase.persistence.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pb.mp.framework.persistence.paging.PagedList;
import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.sistemabase.teste.Categoria;
import br.gov.pb.mp.sistemabase.teste.Cliente;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;
import br.gov.pb.mp.sistemabase.teste.Produto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PersistenceServiceTest {

	private PersistenceService service;

	@Before
	public void setUp() {
		service = new PersistenceService();
	}

	@After
	public void tearDown() {
		JsfTeste.encerra(service);
	}

	// Saves and commits at once, so the id is assigned and the row is visible to later sessions.
	private Categoria categoria(String nome) {
		Categoria categoria = new Categoria(nome);
		service.salvar(categoria);
		service.commit();
		return categoria;
	}

	private Produto produto(String nome, Double preco, Categoria categoria) {
		Produto produto = new Produto(nome, preco, categoria);
		service.salvar(produto);
		service.commit();
		return produto;
	}

	/** Descarta a sessão, para ler do banco. */
	private void novaSessao() {
		service.closeSessions();
	}

	@Test
	public void salvaPesquisaEExclui() {
		Categoria bebidas = categoria("Bebidas");
		// salvar returns the generated id.
		Long id = service.salvar(new Produto("Suco", 5.0, bebidas));
		service.commit();
		assertNotNull(id);
		novaSessao();

		// Query by example: null fields are left out of the filter, so only nome restricts here,
		// and the category is read through the loaded product.
		List<Produto> encontrados = service.pesquisar(new Produto("Suco", null, null));
		assertEquals(1, encontrados.size());
		assertEquals("Bebidas", encontrados.get(0).getCategoria().getNome());

		// Produto is logically deletable, so excluir marks the row; only the apenasNaoExcluidos
		// filter hides it afterwards.
		service.excluir(encontrados.get(0));
		service.commit();
		Produto exemplo = new Produto("Suco", null, null);
		exemplo.config().apenasNaoExcluidos();
		assertTrue(service.pesquisar(exemplo).isEmpty());
	}

	@Test
	public void regrasDoSalvar() {
		Categoria categoria = categoria("Frutas");
		novaSessao();
		// A new object carrying an existing id updates that row instead of inserting, and salvar
		// returns the same id.
		Categoria alterada = new Categoria("Frutas frescas");
		alterada.setId(categoria.getId());
		assertEquals(categoria.getId(), service.salvar(alterada));
		service.commit();
		novaSessao();
		assertEquals("Frutas frescas", ((Categoria) service.pesquisarUm(Categoria.class, categoria.getId())).getNome());

		// An association whose target has no id is saved as null, and excluido on a logically
		// deletable entity starts as FALSE.
		Produto semCategoria = produto("Avulso", 1.0, new Categoria());
		assertNull(semCategoria.getCategoria());
		assertEquals(Boolean.FALSE, semCategoria.getExcluido());

		// Cliente is IEntidadeRastreavel: the first save fills dataRegistro only, a later save
		// fills dataAtualizacao.
		Cliente cliente = new Cliente("Ana");
		service.salvar(cliente);
		service.commit();
		assertNotNull(cliente.getDataRegistro());
		assertNull(cliente.getDataAtualizacao());
		cliente.setNome("Ana Maria");
		service.salvar(cliente);
		service.commit();
		assertNotNull(cliente.getDataAtualizacao());
	}

	@Test
	public void pesquisas() {
		Categoria doces = categoria("Doces");
		Categoria salgados = categoria("Salgados");
		Produto bolo = produto("Bolo", 20.0, doces);
		produto("Torta", 30.0, doces);
		produto("Pastel", 8.0, salgados);
		novaSessao();

		// Only categoria is set in the example, so both Doces products match.
		assertEquals(2, service.pesquisar(new Produto(null, null, doces)).size());
		assertEquals("Pastel", ((Produto) service.pesquisarUm(new Produto(null, null, salgados))).getNome());
		// Matching on preco alone, 20.0 picks Bolo.
		assertEquals("Bolo", ((Produto) service.pesquisarUm(new Produto(null, 20.0, null))).getNome());
		// No match gives null rather than an exception.
		assertNull(service.pesquisarUm(new Produto("Pudim", null, null)));
		try {
			// Two matches make pesquisarUm throw SystemException.
			service.pesquisarUm(new Produto(null, null, doces));
			fail();
		} catch (SystemException e) {
		}
		assertEquals(3, service.listAll(Produto.class).size());
		// load takes a list of ids and returns the matching entities, here both categories.
		List<Categoria> categorias = service.load(Categoria.class, Arrays.asList(salgados.getId(), doces.getId()));
		assertEquals(2, categorias.size());
		// A set id decides the lookup: Bolo is found although the example's nome differs.
		Produto exemploPorId = new Produto("outro nome", null, null);
		exemploPorId.setId(bolo.getId());
		assertEquals("Bolo", ((Produto) service.pesquisarUm(exemploPorId)).getNome());
	}

	@Test
	public void exclusoes() {
		Categoria vazia = categoria("Vazia");
		Categoria usada = categoria("Usada");
		Produto produto = produto("Caneta", 2.0, usada);
		Cliente cliente = new Cliente("Rui");
		service.salvar(cliente);
		service.commit();
		novaSessao();

		// Only the id is set; Categoria does not implement the logical-deletion interface, so the
		// row is removed and one category remains.
		Categoria soId = new Categoria();
		soId.setId(vazia.getId());
		service.excluir(soId);
		service.commit();
		assertEquals(1, service.listAll(Categoria.class).size());

		// The same id-only deletion on Produto, which is logically deletable, leaves the row in
		// place with excluido TRUE.
		Produto paraExcluir = new Produto();
		paraExcluir.setId(produto.getId());
		service.excluir(paraExcluir);
		service.commit();
		novaSessao();
		Produto excluido = (Produto) service.pesquisarUm(Produto.class, produto.getId());
		assertEquals(Boolean.TRUE, excluido.getExcluido());
		// A plain example still returns the deleted row; only apenasNaoExcluidos filters it out.
		assertEquals(1, service.pesquisar(new Produto()).size());
		Produto naoExcluidos = new Produto();
		naoExcluidos.config().apenasNaoExcluidos();
		assertTrue(service.pesquisar(naoExcluidos).isEmpty());

		// After excluir the row is still found, with dataExclusao set while dataAtualizacao stays
		// null because the client was never updated.
		service.excluir(cliente);
		service.commit();
		novaSessao();
		Cliente rastreado = (Cliente) service.pesquisarUm(Cliente.class, cliente.getId());
		assertNotNull(rastreado.getDataExclusao());
		assertNull(rastreado.getDataAtualizacao());
	}

	@Test
	public void errosDeBancoERollback() {
		// nome is unique in Categoria, so the second Unica fails at commit and the error arrives
		// as the message checked below.
		categoria("Unica");
		service.salvar(new Categoria("Unica"));
		try {
			service.commit();
			fail();
		} catch (SystemException e) {
			assertEquals("Objeto já existe.", e.getMessage());
		}
		service.rollback();

		// An uncommitted save is visible to a query in the same session and is gone after
		// rollback: the final count of 1 is the committed Unica alone, which also shows the failed
		// duplicate was discarded.
		service.salvar(new Categoria("Temporaria"));
		assertEquals(1, service.pesquisar(new Categoria("Temporaria")).size());
		service.rollback();
		novaSessao();
		assertEquals(1, service.listAll(Categoria.class).size());
	}

	@Test
	public void consultasHqlESql() {
		Categoria categoria = categoria("Livros");
		produto("Romance", 40.0, categoria);
		produto("Poesia", 25.0, categoria);

		// Named parameter minimo is 30.0, so only Romance at 40.0 qualifies.
		List caros = service.executeHQL("from Produto p where p.preco > :minimo", new String[] { "minimo" },
				new Object[] { 30.0 }, false);
		assertEquals(1, caros.size());
		// Counting a select that has an order by still yields the row count, 2, as an Integer.
		assertEquals(Integer.valueOf(2), service.executeCountHQL("select p from Produto p order by p.nome", null, null));
		assertEquals(2, service.executeHQLQuery("from Produto").size());
		List<Map<String, Object>> linhas = service.executeSQLQuery("select nome from Categoria");
		// The native SQL row map is read here with the upper-case key NOME.
		assertEquals("Livros", linhas.get(0).get("NOME"));
	}

	@Test
	public void paginacao() {
		// All 25 saves are committed together by the single commit after the loop.
		for (int i = 1; i <= 25; i++) {
			service.salvar(new Produto("Item " + i, (double) i, null));
		}
		service.commit();
		Produto exemplo = new Produto();
		// A paged example makes pesquisar return a PagedList of 10 rows per page: 25 rows give 3
		// pages of 10, 10 and 5, and Item 1 comes first.
		exemplo.config().setPaged(true);
		PagedList pagina = (PagedList) service.pesquisar(exemplo);
		assertEquals(10, pagina.size());
		assertEquals("Item 1", ((Produto) pagina.get(0)).getNome());
		Map<String, Integer> info = pagina.getPageInfo();
		assertEquals(Integer.valueOf(25), info.get("total"));
		assertEquals(Integer.valueOf(3), info.get("pageCount"));

		pagina.nextPage();
		assertEquals("Item 11", ((Produto) pagina.get(0)).getNome());
		pagina.lastPage();
		assertEquals(5, pagina.size());
		// Next on the last page stays on page 3.
		pagina.nextPage();
		assertEquals(Integer.valueOf(3), pagina.getPageInfo().get("currentPage"));
		pagina.previousPage();
		assertEquals("Item 11", ((Produto) pagina.get(0)).getNome());
		pagina.pageEvent("first");
		assertEquals("Item 1", ((Produto) pagina.get(0)).getNome());
		// Page 0 is out of range and ends up as page 1.
		pagina.setCurrentPage(0);
		assertEquals(Integer.valueOf(1), pagina.getPageInfo().get("currentPage"));
		assertFalse(pagina.isEmpty());
	}
}
