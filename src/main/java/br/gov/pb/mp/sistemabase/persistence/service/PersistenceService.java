/*
 * Saves, looks up, deletes and queries entities of type T through a Hibernate manager, and turns
 * JDBC failures at commit into SystemException messages. A constructor finds a Hibernate config,
 * by default hibernate.cfg.xml on the context class loader. From it, init builds the manager and a
 * dynamic-query factory, and most other methods delegate to that manager. Saving first normalizes
 * the entity (excluded flag, placeholder related entities, audit fields) and then merges or saves
 * it. Deleting either flags the stored row as excluded and saves it again, or removes it outright.
 * The caller drives transactions through beginTransaction, commit and rollback.
 */
package br.gov.pb.mp.sistemabase.persistence.service;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.persistence.entities.IEntidadeExcluivelLogicamente;
import br.gov.pb.mp.framework.persistence.entities.IEntidadeRastreavel;
import br.gov.pb.mp.framework.persistence.exception.PersistenceException;
import br.gov.pb.mp.framework.persistence.hibernate.manager.HibernateManager;
import br.gov.pb.mp.framework.persistence.util.LogConfig;
import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.framework.util.reflection.Bean;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQuery;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQueryFactory;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter.FilterMapPath;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl.DynamicQueryFactoryImpl;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.JDBCException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class PersistenceService<T extends AbstractEntity> {

    /**
     * Vendor error codes that commit compares against SQLException.getErrorCode() to choose a
     * message. 23505 gives "Objeto já existe.", 23503 a foreign-key message and 23000 an integrity
     * message; any other code gives a generic database error.
     */
    private int DB_ERROR_INTEGRITY_CONSTRAINT_VIOLATION = 23000;

    private int DB_ERROR_FK_VIOLATION = 23503;

    private int DB_ERROR_UNIQUE_CONSTRAINT = 23505;

    /**
     * Set only by init, and left null when no config URL is found; getSessionFactory then returns
     * null.
     */
    private HibernateManager hibernateManager;

    /**
     * Reads named query templates from Queries.hbm.xml; executeNamedQuery and countNamedQuery use
     * it.
     */
    private DynamicQueryFactory queryFactory;

    public PersistenceService() throws PersistenceException {

        // With no arguments, the constructor pairs the classpath config with an annotation-based
        // configuration.
        URL configURL = getDefaultHibernateCfgXml();
        init(configURL, new AnnotationConfiguration());
    }

    public PersistenceService(URL configURL, Configuration configuration) throws PersistenceException {
        init(configURL, configuration);
    }

    public PersistenceService(Configuration configuration) throws PersistenceException {
        URL configURL = getDefaultHibernateCfgXml();
        init(configURL, configuration);
    }

    /**
     * The null check lets callers test whether init found a configuration.
     */
    public SessionFactory getSessionFactory() {

        if (hibernateManager == null) {
            return null;
        }

        return hibernateManager.getSessionFactory();
    }

    public Session getSession() {
        return hibernateManager.getSession();
    }

    /**
     * Returns null when hibernate.cfg.xml is not on the context class loader. Being protected, it
     * can be overridden by a subclass to point at another resource.
     */
    protected URL getDefaultHibernateCfgXml() {
        return Thread.currentThread().getContextClassLoader().getResource("hibernate.cfg.xml");
    }

    private void init(URL configURL, Configuration configuration) {

        // A missing config only prints a message. The instance is still created with both fields
        // null, so methods that use the manager have nothing to delegate to.
        if (configURL == null) {
            System.out.println("Arquivo de configuração do hibernate não encontrado.");
            return;
        }
        // configure returns the configuration loaded from the URL, and that result is what the
        // manager receives.
        configuration = configuration.configure(configURL);

        hibernateManager = new HibernateManager(configuration);
        queryFactory = new DynamicQueryFactoryImpl("Queries.hbm.xml");

    }

    /**
     * A JDBC failure becomes a SystemException chosen by vendor error code; any other exception is
     * printed and wrapped. The generic handler does not catch the SystemExceptions thrown inside
     * the JDBCException handler, because sibling catch clauses cover only the try block.
     */
    public void commit() throws PersistenceException {
        try {
            hibernateManager.commit();
        } catch (JDBCException je) {
            SQLException e = je.getSQLException();

            int code = e.getErrorCode();
            if (code == DB_ERROR_UNIQUE_CONSTRAINT) {
                throw new SystemException("Objeto já existe.");
            } else if (code == DB_ERROR_FK_VIOLATION) {
                throw new SystemException(je, "Violação de chave estrangeira.");
            } else if (code == DB_ERROR_INTEGRITY_CONSTRAINT_VIOLATION) {
                throw new SystemException(je, "Erro de integridade.");
            }

            // Reached only when the code matched none of the three constants.
            throw new SystemException(je, "Erro de banco de dados.");

        } catch (Exception e) {
            e.printStackTrace();
            throw new SystemException(e);
        }
    }

    public Long salvar(T entity) throws PersistenceException {
        return salvar(entity, null);
    }

    /**
     * Chooses between merge and saveOrUpdate. When isMerge is null, merge is used if the entity
     * has a valid id or its config asks for merge; a new entity without an id and with default
     * config goes through saveOrUpdate. An explicit true or false overrides both checks.
     */
    public Long salvar(T entity, Boolean isMerge) throws PersistenceException {

        // The excluded flag and placeholder related entities are normalized before the merge
        // decision and before the audit fields are filled.
        trataExcluido(entity);
        trataIdsNulos(entity);

        boolean merge = false;
        if (isMerge == null) {
            merge = entity.hasValidID() || entity.config().isMerge();
        } else {
            merge = isMerge;
        }

        insereLogInfo(entity);

        Long id = null;
        if (merge) {
            // The id comes from the instance that merge returns, not from the argument.
            AbstractEntity entidadeMerge = hibernateManager.merge(entity);
            id = entidadeMerge.getId();
        } else {
            hibernateManager.saveOrUpdate(entity);
            id = entity.getId();
        }

        return id;

    }

    /**
     * Fills audit fields on trackable entities and skips those whose log marks them as excluded. A
     * new entity gets the registration date and, if unset, the log's user. An updated entity gets
     * the log's user if unset, and always a fresh update date. Without a log the user is null, so
     * only the dates change unless a user was already set.
     */
    private void insereLogInfo(T entity) {

        if (entity instanceof IEntidadeRastreavel) {
            IEntidadeRastreavel rastreavel = (IEntidadeRastreavel) entity;

            Object usuario = null;

            if (entity.hasLog()) {
                usuario = entity.log().getUsuario();
            }

            // The null check protects the Boolean unboxing, so a null excluded flag counts as not
            // excluded.
            boolean foiExcluido = entity.hasLog() && entity.log().getExcluido() != null && entity.log().getExcluido();

            if (!foiExcluido) {
                if (entity.isNew()) {
                    rastreavel.setDataRegistro(new Date());
                    if (rastreavel.getUsuarioRegistro() == null) {

                        rastreavel.setUsuarioRegistro(usuario);
                    }
                } else if (entity.isUpdate()) {

                    if (rastreavel.getUsuarioAtualizacao() == null) {
                        rastreavel.setUsuarioAtualizacao(usuario);
                    }
                    rastreavel.setDataAtualizacao(new Date());
                }
            }
        }

    }

    public Long salvarComMerge(T entity) throws PersistenceException {
        return salvar(entity, true);
    }

    /**
     * Sets to null each property that holds a related entity whose id is zero or negative, or
     * whose properties are all null. For example, a child with id 0 is detached from the entity
     * before saving. Any exception while testing or clearing one property is swallowed by the
     * outer catch, and that property keeps its value.
     */
    @SuppressWarnings("unchecked")
    private void trataIdsNulos(T entity) {
        Map<String, Object> props = null;
        try {
            props = Bean.getPropertiesMap(entity);
        } catch (Exception e) {
            throw new SystemException(e);
        }

        for (String propName : props.keySet()) {
            Object propValue = props.get(propName);
            if (propValue == null) {
                continue;
            }
            if (propValue instanceof AbstractEntity) {
                // The unchecked cast to T is harmless here, since only AbstractEntity methods are
                // called on the value.
                T propEntity = (T) propValue;
                try {
                    boolean idZero = propEntity.getId() != null && propEntity.getId() <= 0;

                    if (idZero || Bean.hasOnlyNullProperties(propEntity)) {
                        try {
                            Bean.setProperty(entity, propName, null, propValue.getClass());
                        } catch (Exception e) {
                            throw new SystemException(e);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sets a null excluded flag to false and keeps a flag that is already set.
     */
    private void trataExcluido(T entity) {
        if (entity instanceof IEntidadeExcluivelLogicamente) {
            IEntidadeExcluivelLogicamente entityExcluivel = (IEntidadeExcluivelLogicamente) entity;
            if (entityExcluivel.getExcluido() == null) {
                entityExcluivel.setExcluido(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> pesquisar(T entity) throws PersistenceException {
        return hibernateManager.load(entity);
    }

    /**
     * Returns the first match of a query by example, or null when nothing matches. It throws a
     * SystemException when more than one row comes back.
     */
    @SuppressWarnings("unchecked")
    public T pesquisarUm(T entity) throws PersistenceException {

        List list = hibernateManager.load(entity);
        if (list != null && !list.isEmpty()) {
            verificaUm(list);
            return (T) list.get(0);
        }
        return null;
    }

    private void verificaUm(List list) {
        if (list.size() > 1) {
            throw new SystemException("Mais de um registro foi retornado quando se esperava exatamente um.");
        }
    }

    /**
     * Throws a SystemException with the key entity.id.not-found both for a null id and for an id
     * with no stored row, so it never returns null.
     */
    @SuppressWarnings("unchecked")
    private T pesquisarById(Class clazz, Long id) throws PersistenceException {
        if (id == null) {
            throw new SystemException("entity.id.not-found");
        }
        List load = hibernateManager.load(clazz, Arrays.asList(new Long[]{id}));

        if (load != null && !load.isEmpty()) {
            return (T) load.get(0);
        }

        throw new SystemException("entity.id.not-found");
    }

    public void excluir(T obj) throws PersistenceException {
        excluir(obj, false);
    }

    /**
     * Chooses the deletion by type. When an entity implements both interfaces, the simple excluded
     * flag wins, so exclusion date and user are set only on trackable entities without
     * IEntidadeExcluivelLogicamente. All others are deleted physically. excluir(obj) passes false,
     * so the later save goes through saveOrUpdate.
     */
    public void excluir(T obj, boolean isMerge) throws PersistenceException {

        if (obj instanceof IEntidadeExcluivelLogicamente) {
            excluiLogicamenteSimples(obj, isMerge);
        } else if (obj instanceof IEntidadeRastreavel) {
            excluiLogicamenteRastreavel(obj, isMerge);
        } else {
            excluiFisicamente(obj);
        }

    }

    private void excluiLogicamenteRastreavel(T entity, boolean isMerge) {
        if (entity instanceof IEntidadeRastreavel) {

            // The caller's log is read before entity is replaced by the stored copy, so the
            // exclusion user comes from the argument's log.
            LogConfig log = entity.log();

            entity = pesquisarById(entity.entityClass(), entity.getId());

            IEntidadeRastreavel rastreavel = (IEntidadeRastreavel) entity;
            rastreavel.setDataExclusao(new Date());

            if (log.getUsuario() != null) {
                rastreavel.setUsuarioExclusao(log.getUsuario());
            }

            // Marking the log as excluded makes insereLogInfo skip the registration and update
            // fields during the save that follows.
            entity.log().setExcluido(true);
            salvar(entity, isMerge);
        }
    }

    private void excluiLogicamenteSimples(T entity, boolean isMerge) throws PersistenceException {

        if (entity instanceof IEntidadeExcluivelLogicamente) {

            // Reloads the stored row, so only the excluded flag is written and no other edits on
            // the passed object.
            entity = pesquisarById(entity.entityClass(), entity.getId());

            ((IEntidadeExcluivelLogicamente) entity).setExcluido(true);

            salvar(entity, isMerge);
        }

    }

    private void excluiFisicamente(T obj) throws PersistenceException {
        hibernateManager.delete(obj);
    }

    @SuppressWarnings("unchecked")
    public List listAll(Class clazz) throws PersistenceException {
        return hibernateManager.listAll(clazz);
    }

    @SuppressWarnings("unchecked")
    public List load(Class clazz, List<Long> ids) throws PersistenceException {
        return hibernateManager.load(clazz, ids);
    }

    /**
     * Builds a statement, parameter names and values from the named template and the filter map,
     * then runs them as HQL. A null isPaged is treated as false.
     */
    @SuppressWarnings("unchecked")
    public List executeNamedQuery(String queryName, FilterMapPath mapPath, Integer start, Integer end, Boolean isPaged) {

        Map map = mapPath.getMapFilter();
        isPaged = isPaged == null ? false : isPaged;
        DynamicQuery dynamicQuery = queryFactory.createDynamicQuery(queryName, map);

        String statement = dynamicQuery.getStatement();
        String[] parametersNames = dynamicQuery.getParameterNames();
        Object[] values = dynamicQuery.getParameterValues();

        return executeHQL(statement, parametersNames, values, start, end, isPaged);
    }

    @SuppressWarnings("unchecked")
    public Integer countNamedQuery(String queryName, FilterMapPath mapPath) {

        Map map = mapPath.getMapFilter();
        DynamicQuery dynamicQuery = queryFactory.createDynamicQuery(queryName, map);

        String statement = dynamicQuery.getStatement();
        String[] parametersNames = dynamicQuery.getParameterNames();
        Object[] values = dynamicQuery.getParameterValues();

        return executeCountHQL(statement, parametersNames, values);
    }

    public List executeHQL(String statement, String[] parametersNames, Object[] values, Boolean isPaged) {
        return executeHQL(statement, parametersNames, values, null, null, isPaged);
    }

    @SuppressWarnings("unchecked")
    public List executeHQL(String statement, String[] parametersNames, Object[] values, Integer start, Integer end, Boolean isPaged) {
        // A result with exactly one row goes through initialize before it is returned; empty or
        // larger lists are returned as they are.
        List list = hibernateManager.executeQuery(statement, parametersNames, values, start, end, isPaged);
        if (list.size() == 1) {
            initialize((T) list.get(0));
        }

        return list;
    }

    public Integer executeCountHQL(String statement, String[] parametersNames, Object[] values) {
        return hibernateManager.countQuery(statement, parametersNames, values);
    }

    public List executeNamedQuery(String queryName, FilterMapPath mapPath, Boolean isPaged) {
        return executeNamedQuery(queryName, mapPath, null, null, isPaged);
    }

    public void beginTransaction() {
        hibernateManager.beginTransaction();
    }

    public List<Map<String, Object>> executeSQLQuery(String query) {
        return hibernateManager.executeSQL(query);
    }

    public List<Map<String, Object>> executeSQLQuery(String statement, Map<String, Object> filterMap) {
        return hibernateManager.executeSQL(statement, filterMap);
    }

    public List<Map<String, Object>> executeSQLQuery(String query, boolean isPaged) {
        return hibernateManager.executeSQL(query, isPaged);
    }

    public void lock(T entity) {
        hibernateManager.lock(entity);
    }

    public void closeSessions() {
        hibernateManager.closeSessions();
    }

    public void initialize(T entidade) {
        hibernateManager.initialize(entidade);
    }

    /**
     * Unlike pesquisarById, a missing row gives null instead of an exception, and a null id is
     * passed on to the manager.
     */
    @SuppressWarnings("unchecked")
    public T pesquisarUm(Class clazz, Long id) throws PersistenceException {
        List<T> list = hibernateManager.load(clazz, Arrays.asList(new Long[]{id}));

        if (list != null && !list.isEmpty()) {
            verificaUm(list);
            return list.get(0);
        }

        return null;
    }

    public void rollback() {
        hibernateManager.rollback();
    }

    public List executeHQLQuery(String hql) {
        return hibernateManager.executeHQL(hql);
    }

    /**
     * Asks for the range start 0, end 1. Whether that limits the result to one row depends on
     * paged and on how the manager reads start and end.
     */
    public List executeNamedQueryRetornaUm(String queryString, FilterMapPath filterMap, boolean paged) {
        return executeNamedQuery(queryString, filterMap, 0, 1, paged);
    }

}
