/*
 * Keeps one entity class's result list, edited object and search filter for a JSF CRUD screen that
 * tracks no modes. The constructor builds the filter and the edited object by reflection from the
 * given class. The base class's callbacks initEntity, initFilter and initEntidades then swap in
 * the loaded entity, filter or result list. actionListener passes the current list to the base
 * action handling, and manter returns a navigation outcome built from the subclass's simple name.
 */
package br.gov.pb.mp.sistemabase.view.backingbean;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Padroniza o comportamento de uma MBean simples de CRUD, sem estados.
 * 
 * @param <E> Entidade controlada pela classe.
 */
public abstract class CrudBaseBean<E extends AbstractEntity> extends AbstractCrudBean<E> {

    private static final long serialVersionUID = 6708906564658512886L;

    private List<E> objetos;

    private E objeto;

    private E filtro;

    private final Class<E> entityClass;

    /**
     * @param entityClass classe da entidade controlada
     */
    public CrudBaseBean(Class<E> entityClass) {
        super();
        // Must be set before newInstance is called, because newInstance reads it through
        // getEntityClass.
        this.entityClass = entityClass;
        this.filtro = newInstance();
        // Runs only after filtro exists, because it switches the filter's persistence to paged
        // mode.
        initAttributesFiltro();
        this.objeto = newInstance();
        this.objetos = new ArrayList<E>();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initEntity(E entidade, Long id) {
        // With no entity given, a fresh instance is used instead; a non-null id is then set on
        // whichever object results.
        if (entidade == null) {
            try {
                this.objeto = newInstance();
            } catch (Exception e) {
            }
        } else {
            this.objeto = entidade;
        }
        if (id != null) {
            this.objeto.setId(id);
        }
        initAttributes();
    }

    /**
     * Needs an accessible no-argument constructor on the entity class; if reflection fails, it
     * returns null.
     */
    protected E newInstance() {
        try {
            return getEntityClass().newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public void actionListener(ActionEvent event) {
        super.actionEvent(event, objetos);
    }

    @Override
    protected void initFilter(E entidade, Long id) {
        if (entidade == null) {
            this.filtro = newInstance();
        } else {
            this.filtro = entidade;
        }
        if (id != null) {
            this.filtro.setId(id);
        }
        initAttributesFiltro();
    }

    @Override
    public String manter() {
        super.manter();
        // For a subclass named ProdutoBean the outcome is "page.ProdutoBean".
        return "page." + getClass().getSimpleName();
    }

    @Override
    public String getEntityName() {
        return null;
    }

    @Override
    protected void initEntidades(List<E> listaEntidades) {
        objetos = listaEntidades;
    }

    @Override
    public String getManterNavigationRule() {
        return null;
    }

    @Override
    protected void initFilter(Long id) {
        this.initFilter(null, id);
    }

    protected void initAttributes() {
    }

    /**
     * Called after every filter reset in initFilter, so each new filter is paged again.
     */
    protected void initAttributesFiltro() {
        filtro._getPersistence().setPaged(true);
    }

    protected Class<E> getEntityClass() {
        try {
            return entityClass;
        } catch (Exception e) {
            return null;
        }
    }

    public List<E> getObjetos() {
        return objetos;
    }

    public void setObjetos(List<E> objetos) {
        this.objetos = objetos;
    }

    public E getObjeto() {
        return objeto;
    }

    public void setObjeto(E objeto) {
        this.objeto = objeto;
    }

    public E getFiltro() {
        return filtro;
    }

    public void setFiltro(E filtro) {
        this.filtro = filtro;
    }

}
