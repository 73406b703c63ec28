/*
 * Session-scoped CRUD backing bean for Tarefa on CrudBaseBean. It overrides the doPesquisar,
 * doSalvar and doExcluir hooks with calls to the injected PersistenceService. Each write is
 * committed right away, and searches run the named query tarefas.
 */
package br.gov.pb.mp.exemplo;

import br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter.FilterMapPath;
import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;
import br.gov.pb.mp.sistemabase.view.backingbean.CrudBaseBean;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Lista e formulário das tarefas, sobre o PersistenceService e a consulta "tarefas".
 */
@Controller("tarefaBean")
@Scope("session")
@SuppressWarnings("unchecked")
public class TarefaBean extends CrudBaseBean<Tarefa> {

	private static final long serialVersionUID = 1L;

	@Autowired
	private PersistenceService<Tarefa> persistenceService;

	public TarefaBean() {
		super(Tarefa.class);
	}

	@PostConstruct
	public void iniciar() {
		// Runs a search once, after injection, so the task list is already filled when the session
		// bean is first used.
		pesquisar();
	}

	@Override
	public List<Tarefa> doPesquisar() throws Exception {
		// Wraps the current filter object and exposes its id and titulo properties as named
		// parameters of the tarefas query.
		FilterMapPath filtro = new FilterMapPath(getFiltro());
		filtro.add("id");
		filtro.add("titulo");
		return persistenceService.executeNamedQuery("tarefas", filtro, false);
	}

	@Override
	public void doSalvar() throws Exception {
		persistenceService.salvar(getObjeto());
		// Committed immediately, so the save is written before control returns to the base class.
		persistenceService.commit();
	}

	@Override
	public void doExcluir() throws Exception {
		persistenceService.excluir(getObjeto());
		persistenceService.commit();
	}

	/**
	 * Exclui a tarefa do parâmetro excluir_id.
	 */
	public String excluirTarefa() {
		// prepararParaExcluir must run before excluir so the object to delete is set.
		prepararParaExcluir();
		return excluir();
	}

	@Override
	public String getEntityName() {
		return "Tarefa";
	}
}
