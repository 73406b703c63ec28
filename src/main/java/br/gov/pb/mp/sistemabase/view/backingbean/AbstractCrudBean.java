/*
 * Template for list-and-form CRUD screens built on AbstractStateBean's state handling. The actions
 * call the subclass hooks doSalvar, doExcluir, doPesquisar and initEntity, and report failures
 * through addException. They then reset the entity, re-run the search and set the screen state.
 * All return null so JSF stays on the same view, except manter and reload.
 */
package br.gov.pb.mp.sistemabase.view.backingbean;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.sistemabase.view.el.ElFunctions;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public abstract class AbstractCrudBean<E extends AbstractEntity> extends AbstractStateBean {

	private static final long serialVersionUID = 6412448155256892275L;

	/**
	 * The subclass initEntity override runs here, before the subclass's own field initializers, so
	 * it must not rely on them.
	 */
	public AbstractCrudBean(){
		initEntity();
	}

	public abstract void doSalvar() throws Exception;

	public void pre() throws Exception{
	}

	/**
	 * pre runs before doSalvar, and any exception is reported with the state kept. The state flags
	 * are read before pesquisar switches to PESQUISAR, so a save in INCLUIR stays in INCLUIR for
	 * the next entry and any other save ends in PESQUISAR.
	 */
	public String salvar(){
		try {
			pre();
			doSalvar();
		} catch (Exception e) {
			super.addException(e);
			return null;
		}
		addSavedMessage();
		initEntity();
		boolean estadoIncluir = isEstadoIncluir();
		boolean estadoEditar = isEstadoEditar();
		pesquisar();
		if(estadoIncluir){
			setState(Estado.INCLUIR);
		} else if(estadoEditar){
			setState(Estado.PESQUISAR);
		} else{
			setState(Estado.PESQUISAR);
		}
		return null;
	}

	protected void addSavedMessage(){
		addMessage("view.msg.salvo.sucesso", new Object[] {getEntityName()});
	}

	protected void addDeletedMessage(){
		addMessage("view.msg.excluido.sucesso", new Object[] {getEntityName()});
	}

	public String manter(){
		clear();
		pesquisar();
		return getManterNavigationRule();
	}

	protected void clear(){
		initEntity();
		initFilter(null, null);
	}

	public abstract List<E> doPesquisar() throws Exception;
	/**
	 * On failure the error is shown and initEntidades is skipped, so the previous list stays.
	 */
	public String pesquisar() {
		setState(Estado.PESQUISAR);
		try {
			List<E> listaEntidades = doPesquisar();
			initEntidades(listaEntidades);
			return null;
		} catch (Exception e) {
			addException(e);
			return null;
		}
	}
	
	public String novo() {
		initEntity();
		setState(Estado.INCLUIR);
		return null;
	}

	public String prepararParaEditar() {
		return preparar("editar_id", Estado.EDITAR);
	}

	/**
	 * Reads a numeric id from the request parameter, searches with the filter set to it, then
	 * clears the filter. No match adds entity.id.not-found and several matches throw
	 * SystemException; exactly one becomes the entity for the given state.
	 */
	protected String preparar(String paramID, String estado) {
		List<E> list = null;
		String id = super.getParam(paramID);
		initFilter(new Long(id));
		try {
			list = doPesquisar();
		} catch (Exception e) {
			addException(e);
			return null;
		}
		initFilter(null);
		if (list.isEmpty()) {
			addException(new SystemException("entity.id.not-found"));
			return null;
		}
		if (list.size() > 1) {
			throw new SystemException("Mais de um foi retornado para uma consulta com id.");
		}
		initEntity(list.get(0), null);
		super.setState(estado);
		return null;
	}

	protected void initFilter(E entity, Long id) {
		initEntity(entity, id);
	}

	protected void initFilter(Long id) {
		initFilter(null, id);
	}

	public String prepararParaDetalhar() {
		return preparar("entidade_id", Estado.DETALHAR);
	}

	/**
	 * Only records the id; excluir deletes it later through doExcluir.
	 */
	public String prepararParaExcluir() {
		String id = super.getParam("excluir_id");
		initEntity(null, new Long(id));
		return null;
	}

	protected abstract void initEntity(E entity, Long id);

	public abstract void doExcluir() throws Exception;

	public String excluir() {
		try {
			pre();
			doExcluir();
		} catch (Exception e) {
			addException(e);
			return null;
		}
		addDeletedMessage();
		initEntity();
		pesquisar();
		return null;
	}

	protected void initEntity() {
		initEntity(null, null);
	}

	public abstract String getEntityName();

	protected abstract void initEntidades(List<E> listaEntidades);

	protected abstract String getManterNavigationRule();
	
	public String voltar(){
		initEntity();
		setState(Estado.PESQUISAR);
		pesquisar();
		return null;
	}

	/**
	 * Same as select with no disable list.
	 */
	@Override
	public List<SelectItem> getSelect(List list, String props) {
		List<SelectItem> itens = new ArrayList<SelectItem>();

		for (Object obj : list) {
			if(obj instanceof AbstractEntity){
				AbstractEntity entity = (AbstractEntity) obj;

				SelectItem item = new SelectItem(entity.getId(), ElFunctions.objExpression(entity, props));
				itens.add(item);
			}
		}

		return itens;
	}

	@Override
	public String reload() {
		return manter();
	}
}
