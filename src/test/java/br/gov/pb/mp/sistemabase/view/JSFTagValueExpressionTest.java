/*
 * Checks that JSFTagValueExpression.inicializa walks an EL path over a page bean and creates the
 * null entity objects along it. The stub from pagina resolves "#{bean...}" expressions by reading
 * properties of the given bean. The tests cover a typed getter, the generic getter of
 * AbstractCrudBeanV2, and properties that are not entities, which must stay null.
 */
package br.gov.pb.mp.sistemabase.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.util.reflection.Bean;
import br.gov.pb.mp.sistemabase.teste.Produto;
import br.gov.pb.mp.sistemabase.teste.ProdutoBean;

import org.junit.Test;

public class JSFTagValueExpressionTest {

	/** Um bean de página com a entidade em edição. */
	public static class Pagina {

		private Produto objeto;

		public Produto getObjeto() {
			return objeto;
		}

		public void setObjeto(Produto objeto) {
			this.objeto = objeto;
		}

		/**
		 * Declared as AbstractEntity and always returns null; the last test only requires
		 * inicializa not to fail on it.
		 */
		public AbstractEntity getEntidade() {
			return null;
		}

		public void setEntidade(AbstractEntity entidade) {
		}
	}

	/** O valor de uma expressão EL "#{bean.caminho}" sobre o bean da página. */
	private static JSFTagValue pagina(final Object bean) {
		return new JSFTagValue() {
			public Object getValue(String expression) {
				// Removes "#{bean", an optional dot and the closing brace: "#{bean.objeto.preco}"
				// becomes "objeto.preco", and "#{bean}" becomes empty, which stands for the bean
				// itself.
				String caminho = expression.replaceAll("#\\{bean\\.?|\\}", "");
				return caminho.isEmpty() ? bean : Bean.getProperty(bean, caminho);
			}
		};
	}

	@Test
	public void instanciaAsEntidadesNulasDoCaminho() {
		Pagina bean = new Pagina();
		JSFTagValueExpression.inicializa("#{bean.objeto.categoria.nome}", pagina(bean), null);
		assertNotNull(bean.getObjeto());
		assertNotNull(bean.getObjeto().getCategoria());
		// Only entities on the path are created; the final String nome stays null.
		assertNull(bean.getObjeto().getCategoria().getNome());
	}

	@Test
	public void instanciaAEntidadeDeUmGetterGenerico() {
		ProdutoBean bean = new ProdutoBean();
		bean.setObjeto(null);
		JSFTagValueExpression.inicializa("#{bean.objeto.categoria.nome}", pagina(bean), null);
		assertNotNull(bean.getObjeto().getCategoria());
	}

	@Test
	public void propriedadesQueNaoSaoEntidadesFicamNulas() {
		Pagina bean = new Pagina();
		bean.setObjeto(new Produto());
		JSFTagValueExpression.inicializa("#{bean.objeto.preco}", pagina(bean), null);
		// preco is a Double, not an entity, so it stays null, and categoria, which is off the
		// path, is left untouched.
		assertNull(bean.getObjeto().getPreco());
		assertNull(bean.getObjeto().getCategoria());
		JSFTagValueExpression.inicializa("#{bean.entidade.id}", pagina(bean), null);
	}
}
