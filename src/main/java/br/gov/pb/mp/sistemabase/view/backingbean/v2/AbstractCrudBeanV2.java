package br.gov.pb.mp.sistemabase.view.backingbean.v2;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.persistence.entities.IEntidadeRastreavel;
import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.framework.util.string.StringUtils;
import br.gov.pb.mp.sistemabase.view.annotation.Name;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CRUD template. Subclasses supply the entity class and the search, save and delete operations.
 * This class drives navigation, messages and titles.
 */
public abstract class AbstractCrudBeanV2<E extends AbstractEntity> extends BaseBackingBeanV2 {

    private static final long serialVersionUID = 7968966128781838466L;

    private List<E> objetos;

    private E objeto;

    private E filtro;

    public AbstractCrudBeanV2() {
        // The constructor calls newFilter and newInstance, which call the abstract getEntityClass
        // before subclass fields are initialized. getEntityClass must not rely on subclass
        // instance fields.
        super();
        this.filtro = newFilter();
        initAttributesFiltro();
        this.objeto = newInstance();
        this.objetos = new ArrayList<E>();
    }

    /**
     * Records the given time and the session's "usuario_logado" object as the registering user.
     * The exclusion and update variants follow the same pattern.
     */
    public void atribuiUsuarioRegistro(IEntidadeRastreavel entidade, Date horario) {
        entidade.setDataRegistro(horario);
        Object usuario = super.getFromSession("usuario_logado");
        entidade.setUsuarioRegistro(usuario);
    }

    public void atribuiUsuarioRegistro(IEntidadeRastreavel entidade) {
        atribuiUsuarioRegistro(entidade, new Date());
    }

    public void atribuiUsuarioExclusao(IEntidadeRastreavel entidade, Date horario) {
        entidade.setDataExclusao(horario);
        Object usuario = super.getFromSession("usuario_logado");
        entidade.setUsuarioExclusao(usuario);
    }

    public void atribuiUsuarioExclusao(IEntidadeRastreavel entidade) {
        atribuiUsuarioExclusao(entidade, new Date());
    }

    public void atribuiUsuarioAtualizacao(IEntidadeRastreavel entidade, Date horario) {
        entidade.setDataAtualizacao(horario);
        Object usuario = super.getFromSession("usuario_logado");
        entidade.setUsuarioAtualizacao(usuario);
    }

    public void atribuiUsuarioAtualizacao(IEntidadeRastreavel entidade) {
        atribuiUsuarioAtualizacao(entidade, new Date());
    }

    // RESULTS

    /**
     * 
     * Método padrão de todas as telas de MBeans que é chamado para inicializar e recarregar a página.
     * 
     */
    @Override
    public String inicio() {
        // Steps: load the filter from the "filtro" request parameter, reapply paging and
        // non-deleted restrictions, clear the session object, search, then refresh the page. Any
        // failure is reported and null is returned, so JSF stays on the current view.
        String path = null;
        try {
            filtro = (E) super.getParamProperties(filtro, "filtro");
            initAttributesFiltro();
            super.limpaObjetoDeSessao();
            objetos = doPesquisar(getFiltro());
            pageUpdate(objetos);
            path = super.inicio();
        } catch (Exception e) {
            super.addException(e);
        }
        return path;
    }

    @Override
    protected void limpaObjetoDeSessao() {
        super.limpaObjetoDeSessao();
    }

    /**
     * Método chamado a partir do botão Pesquisar.
     */
    public String pesquisar() {
        String forward = null;
        try {
            forward = inicio();
        } catch (Exception e) {
            super.addException(e);
        }
        return forward;
    }

    /**
     * Exclui o objeto
     */
    public String excluir() {
        // When present, "excluir_id" overrides the id of the current object. A non-numeric value
        // throws NumberFormatException before the try block.
        String id = super.getParam("excluir_id");
        if (id != null) {
            this.getObjeto().setId(new Long(id));
        }
        try {
            doExcluir(getObjeto());
            super.addMessage("view.msg.excluido.sucesso", new String[] { getNomeSingular() });
        } catch (Exception e) {
            super.addException(e);
        }
        // Always reloads the list, whether or not the delete succeeded.
        return inicio();
    }

    public String salvar() {
        try {
            // An id of 0 is treated as a new record and cleared to null before saving.
            this.validaID();
            doSalvar(this.getObjeto());

            super.addMessage("view.msg.salvo.sucesso", new String[] { getNomeSingular() });
        } catch (Exception e) {
            super.addException(e);
            // On failure the filter is kept, and salvarFracasso picks the outcome (null by
            // default, staying on the view).
            return this.salvarFracasso();
        }
        // After a successful save the filter is reset, so the reloaded list is not narrowed by the
        // previous search.
        filtro = newFilter();
        return salvarSucesso();
    }

    /**
     * Caminho a seguir quando o salvamento falha.
     */
    protected String salvarFracasso() {
        return null;
    }

    protected String salvarSucesso() {
        return inicio();
    }

    // METHODS

    private void validaID() {
        if (this.getObjeto() == null) {
            return;
        }
        if ((this.getObjeto() != null) && (this.getObjeto().getId() != null)
                && (this.getObjeto().getId().equals(new Long("0"))))
            this.getObjeto().setId(null);
    }

    public String getNomeSingular() {
        Name nomeEntidade = getNomeEntidade();
        if (nomeEntidade != null) {
            return nomeEntidade.singular();
        }
        // Without a Name annotation, class Pessoa gives "Pessoa" here and "Pessoas" in
        // getNomePlural.
        return (getEntityClass().getSimpleName());
    }

    private Name getNomeEntidade() {
        return getEntityClass().getAnnotation(Name.class);
    }

    public String getNomePlural() {
        Name nomeEntidade = getNomeEntidade();
        if (nomeEntidade != null) {
            return nomeEntidade.plural();
        }
        return (getEntityClass().getSimpleName() + "s");
    }

    /**
     * Método que atende a solicitação para o botão Novo
     * 
     * @param path: Caminho a seguir
     * @return Caminho a seguir (novo)
     */
    public String novo(String path) {
        this.novo();
        return path;
    }

    /**
     * Método que atende a solicitação para o botão Novo.
     * 
     * @return Caminho da página de editar.
     */
    public String novo() {
        // Clears the session object and the current object. The outcome is the class name plus
        // ".novo".
        this.setSessionObject(null);
        String path = getClassName() + ".novo";
        setTitle("novo");
        this.setObjeto(null);
        return path;
    }

    // INITIALIZATION

    protected void initAttributes() {
    }

    protected void initAttributesFiltro() {
        // Reapplied after each filter load because the filter read from the request replaces this
        // instance.
        filtro.config().setPaged(true);
        filtro.config().apenasNaoExcluidos();
    }

    /**
     * Método com a implementação da recuperação de objeto via id para detalhar e alterar
     * 
     * @param metodo nome da ação usado para o caminho seguinte e para o título.
     * @param paramName nome do parâmetro do request com o id do objeto
     * @return caminho da página seguinte
     */
    protected String preparar(String metodo, String paramName) {
        // Returns null, keeping the current view, when the search failed. Title and aoPreparar run
        // only after the object is loaded.
        boolean prepararInterno = prepararInterno(paramName);
        if (!prepararInterno) {
            return null;
        }
        String forward = forward(metodo);
        setTitle(metodo);
        aoPreparar();
        return forward;
    }

    protected boolean prepararInterno(String paramName) {
        // The request parameter must be present and numeric. A missing value throws
        // NumberFormatException.
        Long id = new Long(super.getParam(paramName));
        List<E> list = null;
        getFiltro().setId(id);
        try {
            filtro.config().setInitialize(true);
            list = doPesquisar(getFiltro());
        } catch (Exception e) {
            addException(e);
            return false;
        }
        // The filter is replaced right after the search, before the result checks, so the id never
        // stays in the search filter. An empty or multiple result throws SystemException, which is
        // not caught here.
        this.filtro = newFilter();
        if ((list == null) || list.isEmpty()) {
            throw new SystemException("Não foi encontrado registro com id.");
        }
        if (list.size() > 1) {
            throw new SystemException("Mais de um foi retornado para uma consulta com id.");
        }
        this.objeto = list.get(0);
        return true;
    }

    /**
     * Possibilita a inclusão de ações depois do preparar
     */
    protected void aoPreparar() {
        // Stores the whole bean in the session so inicializacao can copy its properties into the
        // next instance.
        manterAtributosSessao();
    }

    /**
     * Método que atende a solicitação para o botão Editar e prepara a página para a edição.
     * 
     * @return Caminho da página de editar.
     */
    public String prepararParaEditar() {
        return this.preparar("editar", "editar_id");
    }

    /**
     * Método que atende a solicitação para o botão Detalhar e prepara a página para a exibição somente leitura.
     * 
     * @return Caminho da página de detalhar.
     */
    public String prepararParaDetalhar() {
        return this.preparar("detalhar", "detalhar_id");
    }

    /**
     * Método que atende a solicitação para o botão Excluir e prepara a página de exclusao.
     * 
     * @return Caminho da página de excluir.
     */
    public String prepararParaExcluir() {
        return this.preparar("excluir", "excluir_id");
    }

    // ABSTRACT METHODS

    protected abstract List<E> doPesquisar(E filtro) throws Exception;

    protected abstract void doSalvar(E objeto) throws Exception;

    protected abstract void doExcluir(E objeto) throws Exception;

    // CLASS

    protected E newInstance() {
        try {
            return getEntityClass().newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    protected E newFilter() {
        // Subclasses can supply a different filter object through newInstanceFilter, but paging is
        // always enabled.
        E filtro = newInstanceFilter();
        filtro.config().setPaged(true);
        return filtro;
    }

    protected E newInstanceFilter() {
        return newInstance();
    }

    protected abstract Class<E> getEntityClass();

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

    @Override
    protected void setTitle(String subtitleKeyPart) {
        String titleKey = "MBean.title";
        String subtitleKey = "MBean." + subtitleKeyPart;
        // Both messages receive the singular and plural names as arguments and get their first
        // letter capitalized. The subtitle key is e.g. "MBean.editar".
        setTitleValue(StringUtils.firstUpper(super.getMessageResourceString(titleKey, new String[] {
                getNomeSingular(), getNomePlural() })));
        setSubtitleValue(StringUtils.firstUpper(super.getMessageResourceString(subtitleKey, new String[] {
                getNomeSingular(), getNomePlural() })));
    }

    protected void setTitleValue(String value) {
        putIntoSession("TITLE", value);
    }

    protected void setSubtitleValue(String value) {
        putIntoSession("SUBTITLE", value);
    }

}
