/*
 * Tests the dynamic query layer built from Queries.hbm.xml. Named queries run on the database
 * through PersistenceService. FilterMapPath turns an example object's properties into named
 * parameters. DynamicQuery statements keep or drop optional restrictions according to which
 * parameters are present. The tests also cover bracketed optional fragments in Query, a missing
 * query file, and the value rules of Filter attributes.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.framework.persistence.paging.PagedList;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQuery;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQueryFactory;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter.Filter;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter.FilterAttribute;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter.FilterMapPath;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl.DynamicQueryFactoryImpl;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl.Query;
import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;
import br.gov.pb.mp.sistemabase.teste.Categoria;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;
import br.gov.pb.mp.sistemabase.teste.Produto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DynamicQueryTest {

	private final DynamicQueryFactory factory = new DynamicQueryFactoryImpl("Queries.hbm.xml");

	private static List<String> nomes(List produtos) {
		List<String> nomes = new ArrayList<String>();
		for (Object produto : produtos) {
			nomes.add(((Produto) produto).getNome());
		}
		return nomes;
	}

	// Example Produto carries only the name; precoMinimo is added directly by key, and null values
	// for either leave that restriction out.
	private static FilterMapPath filtro(String nome, Double precoMinimo) {
		FilterMapPath filtro = new FilterMapPath(new Produto(nome, null, null));
		filtro.add("nome");
		filtro.addValue("precoMinimo", precoMinimo);
		return filtro;
	}

	@Test
	public void consultaNomeadaNoBanco() {
		PersistenceService service = new PersistenceService();
		try {
			Categoria frutas = new Categoria("Frutas");
			service.salvar(frutas);
			// Products with their prices: Banana 3.0, Abacaxi 9.0, Kiwi 12.0, all in Frutas.
			for (Object[] dados : new Object[][] { { "Banana", 3.0 }, { "Abacaxi", 9.0 }, { "Kiwi", 12.0 } }) {
				service.salvar(new Produto((String) dados[0], (Double) dados[1], frutas));
			}
			service.commit();

			// Name like %a% and price above 5.0: Banana fails the price and Kiwi has no a, so only
			// Abacaxi remains.
			assertEquals(Arrays.asList("Abacaxi"), nomes(service.executeNamedQuery("produtos", filtro("%a%", 5.0), false)));
			// Without the price limit both names containing a come back, in the order asserted.
			assertEquals(Arrays.asList("Banana", "Abacaxi"), nomes(service.executeNamedQuery("produtos", filtro("%a%", null), false)));
			// With both parameters null every restriction is dropped and all three products match.
			assertEquals(3, service.executeNamedQuery("produtos", filtro(null, null), false).size());
			// Price above 5.0 alone counts Abacaxi (9.0) and Kiwi (12.0), giving 2.
			assertEquals(Integer.valueOf(2), service.countNamedQuery("produtos", filtro(null, 5.0)));
			// Three products match, yet this method returns a list of one.
			assertEquals(1, service.executeNamedQueryRetornaUm("produtos", filtro(null, null), false).size());

			// Filters by categoria.id; passing true returns a PagedList, and the query orders by
			// nome descending: Kiwi, Banana, Abacaxi.
			FilterMapPath porCategoria = new FilterMapPath(new Produto(null, null, frutas));
			porCategoria.add("categoria.id");
			List ordenados = service.executeNamedQuery("produtosPorCategoria", porCategoria, true);
			assertTrue(ordenados instanceof PagedList);
			assertEquals(Arrays.asList("Kiwi", "Banana", "Abacaxi"), nomes(ordenados));
		} finally {
			// In finally so the service is closed even when an assertion fails.
			JsfTeste.encerra(service);
		}
	}

	@Test
	public void parametrosDoFiltro() {
		// Dots in paths become underscores in parameter keys, as in categoria.id to categoria_id
		// and a.b to a_b.
		Categoria categoria = new Categoria("Doces");
		categoria.setId(7L);
		Produto exemplo = new Produto("", 2.5, categoria);
		FilterMapPath filtro = new FilterMapPath(exemplo);
		filtro.add("categoria.id");
		filtro.add("nome");
		filtro.addPath("preco", "preco");
		filtro.add("categoria", (Object) categoria);
		filtro.add("inexistente");
		filtro.addValue("zero", 0L);
		filtro.addValue("a.b", "x");
		assertEquals(7L, filtro.get("categoria_id"));
		// Adding the Categoria entity itself stores its id, 7, not the object.
		assertEquals(7L, filtro.get("categoria"));
		assertEquals(2.5, filtro.get("preco"));
		assertEquals("x", filtro.get("a_b"));
		// The asserted key list shows that nome, inexistente and zero produced no parameter, and
		// that the other keys keep insertion order.
		assertEquals(Arrays.asList("categoria_id", "preco", "categoria", "a_b"), new ArrayList(filtro.getMapFilter().keySet()));
	}

	// Expects an even number of arguments, read as key, value, key, value.
	private DynamicQuery consulta(String nome, Object... chavesEValores) {
		Map mapa = new HashMap();
		for (int i = 0; i < chavesEValores.length; i += 2) {
			mapa.put(chavesEValores[i], chavesEValores[i + 1]);
		}
		return factory.createDynamicQuery(nome, mapa);
	}

	// Collapses runs of whitespace so multi-line statements compare as single-line text.
	private static String sql(DynamicQuery query) {
		return query.getStatement().replaceAll("\\s+", " ");
	}

	@Test
	public void restricoesMantidasOuRetiradas() {
		// No parameters removes the whole where clause.
		assertEquals("from Produto p", sql(consulta("produtos")));
		DynamicQuery preco = consulta("produtos", "precoMinimo", 1.0);
		assertEquals("from Produto p where p.preco > :precoMinimo", sql(preco));
		assertArrayEquals(new Object[] { "precoMinimo" }, preco.getParameterNames());
		// Each given parameter keeps its restriction, joined with and in template order, and the
		// values follow the same order.
		DynamicQuery ambos = consulta("produtos", "nome", "%a%", "precoMinimo", 1.0);
		assertEquals("from Produto p where p.nome like :nome and p.preco > :precoMinimo", sql(ambos));
		assertArrayEquals(new Object[] { "%a%", 1.0 }, ambos.getParameterValues());
	}

	@Test
	public void palavrasLogicasJuncoesEOrdenacao() {
		// produtosPorCategoria joins its restrictions with or and keeps its order by nome desc.
		assertEquals("from Produto p order by p.nome desc", sql(consulta("produtosPorCategoria")));
		assertEquals("from Produto p where p.categoria.id = :categoria_id or p.preco > :precoMinimo order by p.nome desc",
				sql(consulta("produtosPorCategoria", "categoria_id", 1L, "precoMinimo", 2.0)));
		assertEquals("select p from Produto p order by p.nome", sql(consulta("produtosComCategoria")));
		// nomeCategoria brings in the Categoria join and its condition, and ordem switches the
		// ordering from p.nome to p.preco.
		assertEquals("select p from Produto p , Categoria c where c = p.categoria and c.nome = :nomeCategoria order by p.preco",
				sql(consulta("produtosComCategoria", "nomeCategoria", "Frutas", "ordem", "preco")));
	}

	// A bracketed fragment whose parameter is unset is removed together with the or before it, and
	// an unclosed bracket drops everything from where. With the time limit, the test also fails if
	// parsing does not end.
	@Test(timeout = 10000)
	public void trechosDoTexto() {
		Query query = new Query();
		query.setStatement("from Produto p where p.standard = 1 or [p.nome = :nome]");
		assertEquals("from Produto p where p.standard = 1", query.getStatement());
		query.setStatement("from Produto p where [p.nome = :nome");
		assertEquals("from Produto p", query.getStatement());
	}

	@Test(expected = RuntimeException.class)
	public void arquivoDeConsultasInexistente() {
		// The factory loads its file at construction, so a missing file fails right here.
		new DynamicQueryFactoryImpl("inexistente.hbm.xml");
	}

	// Minimal Filter over Produto whose template is just from Produto, enough to exercise
	// attribute handling.
	private static class FiltroProduto extends Filter {

		FiltroProduto() {
			super(Produto.class);
		}

		@Override
		protected String generateQueryTemplate() {
			return "from " + getClassShortName();
		}
	}

	@Test
	public void atributosDoFiltro() {
		// Only attributes with usable values reach getAttributeValues: LIKE wraps ban as %ban%,
		// the ID string 12 becomes 12L, and the price stays 5.0. Null, the empty list, 0L and the
		// non-numeric id abc add nothing.
		FiltroProduto filtro = new FiltroProduto();
		filtro.addAttribute("nome", Filter.LIKE, "ban");
		filtro.addAttribute("descricao", null);
		filtro.addAttribute("codigo", "");
		filtro.addAttribute("categorias", Filter.IN, new ArrayList());
		filtro.addIDAttribute("categoria.id", "12");
		filtro.addIDAttribute(0L);
		filtro.addIDAttribute("fornecedor.id", "abc");
		filtro.addAttribute("preco", Filter.GT, 5.0);
		assertArrayEquals(new Object[] { "%ban%", 12L, 5.0 }, filtro.getAttributeValues());
		// The first attribute is the LIKE one, so the attributes keep their insertion order.
		FilterAttribute like = (FilterAttribute) filtro.getAttributes().iterator().next();
		assertEquals(Filter.LIKE, like.getOperator());
		assertEquals("from Produto", filtro.generateQueryTemplate());
		assertFalse(new FilterAttribute("x", Filter.LIKE, "", Filter.AND, true).getValue() != null);
	}
}
