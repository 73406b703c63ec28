/*
 * CRUD backing bean for Categoria built on CrudBaseBean: search, save and delete go through the
 * shared JsfTeste service, and each change is committed at once. Saving rejects a missing name
 * with a BusinessRuleException before the service is touched.
 */
package br.gov.pb.mp.sistemabase.teste;

import br.gov.pb.mp.framework.persistence.exception.BusinessRuleException;
import br.gov.pb.mp.sistemabase.view.backingbean.CrudBaseBean;

import java.util.List;

/**
 * CRUD de uma página, como um sistema o escreve.
 */
@SuppressWarnings("unchecked")
public class CategoriaCrudBean extends CrudBaseBean<Categoria> {

	private static final long serialVersionUID = 1L;

	public CategoriaCrudBean() {
		super(Categoria.class);
	}

	@Override
	public List<Categoria> doPesquisar() throws Exception {
		return JsfTeste.servico().pesquisar(getFiltro());
	}

	@Override
	public void doSalvar() throws Exception {
		// A null or empty nome is rejected; a name made only of spaces passes.
		if (getObjeto().getNome() == null || getObjeto().getNome().isEmpty()) {
			throw new BusinessRuleException("erro.nome.obrigatorio", "categoria");
		}
		JsfTeste.servico().salvar(getObjeto());
		JsfTeste.servico().commit();
	}

	@Override
	public void doExcluir() throws Exception {
		JsfTeste.servico().excluir(getObjeto());
		JsfTeste.servico().commit();
	}

	@Override
	public String getEntityName() {
		return "Categoria";
	}
}
