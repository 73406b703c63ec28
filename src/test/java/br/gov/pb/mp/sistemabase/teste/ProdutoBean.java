/*
 * CRUD bean for Produto on AbstractCrudBeanV2: search, save and delete go through the shared
 * JsfTeste service, with a commit after each change. Its CadastroFacade is created with new, so
 * Spring does not inject that facade's PersistenceService.
 */
package br.gov.pb.mp.sistemabase.teste;

import br.gov.pb.mp.sistemabase.view.backingbean.v2.AbstractCrudBeanV2;

import java.util.List;

/**
 * CRUD com navegação, como um sistema o escreve.
 */
@SuppressWarnings("unchecked")
public class ProdutoBean extends AbstractCrudBeanV2<Produto> {

	private static final long serialVersionUID = 1L;

	private CadastroFacade cadastroFacade = new CadastroFacade();

	@Override
	protected List<Produto> doPesquisar(Produto filtro) throws Exception {
		return JsfTeste.servico().pesquisar(filtro);
	}

	@Override
	protected void doSalvar(Produto objeto) throws Exception {
		JsfTeste.servico().salvar(objeto);
		JsfTeste.servico().commit();
	}

	@Override
	protected void doExcluir(Produto objeto) throws Exception {
		JsfTeste.servico().excluir(objeto);
		JsfTeste.servico().commit();
	}

	@Override
	protected Class<Produto> getEntityClass() {
		return Produto.class;
	}

	public CadastroFacade getCadastroFacade() {
		return cadastroFacade;
	}
}
