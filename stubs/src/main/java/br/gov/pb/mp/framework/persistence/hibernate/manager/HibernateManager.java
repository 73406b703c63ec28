/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase. The work is handed on to Hibernate 3.6.
 */
package br.gov.pb.mp.framework.persistence.hibernate.manager;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.persistence.entities.IEntidadeExcluivelLogicamente;
import br.gov.pb.mp.framework.persistence.paging.PagedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.context.ManagedSessionContext;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.transform.Transformers;
import org.hibernate.type.Type;

/**
 * Acesso ao banco pelo Hibernate, na sessão ligada ao ManagedSessionContext.
 */
public class HibernateManager {

	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final SessionFactory sessionFactory;

	public HibernateManager(Configuration configuration) {
		if (configuration.getProperty("hibernate.current_session_context_class") == null) {
			configuration.setProperty("hibernate.current_session_context_class", "managed");
		}
		sessionFactory = configuration.buildSessionFactory();
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * @return a sessão ligada ao contexto; uma nova é aberta e ligada quando não há
	 */
	public Session getSession() {
		if (!ManagedSessionContext.hasBind(sessionFactory)) {
			ManagedSessionContext.bind(sessionFactory.openSession());
		}
		return sessionFactory.getCurrentSession();
	}

	public void beginTransaction() {
		Transaction tx = getSession().getTransaction();
		if (!tx.isActive()) {
			tx.begin();
		}
	}

	/**
	 * Grava as mudanças e confirma a transação; os erros do banco (JDBCException) seguem.
	 */
	public void commit() {
		Session session = getSession();
		if (session.getTransaction().isActive()) {
			session.getTransaction().commit();
		} else {
			session.flush();
		}
	}

	/**
	 * Desfaz a transação e descarta as mudanças pendentes da sessão.
	 */
	public void rollback() {
		Session session = getSession();
		if (session.getTransaction().isActive()) {
			session.getTransaction().rollback();
		}
		session.clear();
	}

	public AbstractEntity merge(AbstractEntity entity) {
		beginTransaction();
		return (AbstractEntity) getSession().merge(entity);
	}

	public void saveOrUpdate(AbstractEntity entity) {
		beginTransaction();
		getSession().saveOrUpdate(entity);
	}

	public void delete(AbstractEntity entity) {
		beginTransaction();
		Session session = getSession();
		Object persistente = session.contains(entity) ? entity : session.load(entity.entityClass(), entity.getId());
		session.delete(persistente);
	}

	public void lock(AbstractEntity entity) {
		getSession().lock(entity, LockMode.NONE);
	}

	/**
	 * Inicializa a entidade e as associações que ela referencia.
	 */
	public void initialize(AbstractEntity entity) {
		if (entity == null) {
			return;
		}
		Hibernate.initialize(entity);
		ClassMetadata metadata = sessionFactory.getClassMetadata(entity.entityClass());
		if (metadata != null) {
			for (Object valor : metadata.getPropertyValues(entity, EntityMode.POJO)) {
				Hibernate.initialize(valor);
			}
		}
	}

	/**
	 * Consulta por exemplo: pelo id, quando válido, senão pelas propriedades não nulas e pelas
	 * associações preenchidas; segue a configuração da entidade (paginada, apenas não excluídos,
	 * inicializar).
	 */
	public List load(final AbstractEntity entity) {
		if (entity.config().isPaged()) {
			return new PagedList(new PagedList.Consulta() {
				public List load(int first, int max) {
					return inicializa(entity, ordenado(criteria(entity), entity).setFirstResult(first).setMaxResults(max).list());
				}

				public int count() {
					return ((Number) criteria(entity).setProjection(Projections.rowCount())
							.uniqueResult()).intValue();
				}
			});
		}
		return inicializa(entity, ordenado(criteria(entity), entity).list());
	}

	private List inicializa(AbstractEntity entity, List list) {
		if (entity.config().isInitialize()) {
			for (Object obj : list) {
				initialize((AbstractEntity) obj);
			}
		}
		return list;
	}

	private Criteria criteria(AbstractEntity entity) {
		Class clazz = entity.entityClass();
		ClassMetadata metadata = sessionFactory.getClassMetadata(clazz);
		Criteria criteria = getSession().createCriteria(clazz);
		if (entity.hasValidID()) {
			return criteria.add(Restrictions.idEq(entity.getId()));
		}
		criteria.add(Example.create(entity));
		String[] nomes = metadata.getPropertyNames();
		Type[] tipos = metadata.getPropertyTypes();
		Object[] valores = metadata.getPropertyValues(entity, EntityMode.POJO);
		for (int i = 0; i < nomes.length; i++) {
			if (tipos[i].isEntityType() && valores[i] instanceof AbstractEntity && ((AbstractEntity) valores[i]).hasValidID()) {
				criteria.add(Restrictions.eq(nomes[i], valores[i]));
			}
		}
		if (entity instanceof IEntidadeExcluivelLogicamente && entity.config().isApenasNaoExcluidos()) {
			criteria.add(Restrictions.or(Restrictions.isNull("excluido"), Restrictions.eq("excluido", Boolean.FALSE)));
		}
		return criteria;
	}

	private Criteria ordenado(Criteria criteria, AbstractEntity entity) {
		return criteria.addOrder(Order.asc(sessionFactory.getClassMetadata(entity.entityClass()).getIdentifierPropertyName()));
	}

	public List load(Class clazz, List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return new ArrayList();
		}
		String id = sessionFactory.getClassMetadata(clazz).getIdentifierPropertyName();
		return getSession().createCriteria(clazz).add(Restrictions.in(id, ids)).addOrder(Order.asc(id)).list();
	}

	public List listAll(Class clazz) {
		return getSession().createCriteria(clazz).list();
	}

	/**
	 * Executa a consulta HQL com os parâmetros nomeados.
	 * 
	 * @param start primeiro registro, ou null
	 * @param end registro final (exclusivo), ou null
	 * @param paged true para uma PagedList
	 */
	public List executeQuery(final String hql, final String[] names, final Object[] values, Integer start, Integer end,
			Boolean paged) {
		if (Boolean.TRUE.equals(paged)) {
			return new PagedList(new PagedList.Consulta() {
				public List load(int first, int max) {
					return query(hql, names, values).setFirstResult(first).setMaxResults(max).list();
				}

				public int count() {
					return countQuery(hql, names, values);
				}
			});
		}
		Query query = query(hql, names, values);
		if (start != null) {
			query.setFirstResult(start);
		}
		if (end != null) {
			query.setMaxResults(end - (start == null ? 0 : start));
		}
		return query.list();
	}

	private Query query(String hql, String[] names, Object[] values) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; names != null && i < names.length; i++) {
			if (values[i] instanceof Collection) {
				query.setParameterList(names[i], (Collection) values[i]);
			} else {
				query.setParameter(names[i], values[i]);
			}
		}
		return query;
	}

	/**
	 * @return o número de registros da consulta HQL
	 */
	public Integer countQuery(String hql, String[] names, Object[] values) {
		Matcher from = FROM.matcher(hql);
		String corpo = from.find() ? hql.substring(from.start()) : hql;
		String count = "select count(*) " + ORDER_BY.matcher(corpo).replaceFirst("");
		return ((Number) query(count, names, values).uniqueResult()).intValue();
	}

	public List executeHQL(String hql) {
		return getSession().createQuery(hql).list();
	}

	public List<Map<String, Object>> executeSQL(String sql) {
		return sqlQuery(sql, null).list();
	}

	public List<Map<String, Object>> executeSQL(String sql, Map<String, Object> filterMap) {
		return sqlQuery(sql, filterMap).list();
	}

	public List<Map<String, Object>> executeSQL(final String sql, boolean paged) {
		if (!paged) {
			return executeSQL(sql);
		}
		return new PagedList(new PagedList.Consulta() {
			public List load(int first, int max) {
				return sqlQuery(sql, null).setFirstResult(first).setMaxResults(max).list();
			}

			public int count() {
				return ((Number) getSession().createSQLQuery("select count(*) from (" + sql + ") t").uniqueResult()).intValue();
			}
		});
	}

	private Query sqlQuery(String sql, Map<String, Object> params) {
		Query query = getSession().createSQLQuery(sql).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				query.setParameter(e.getKey(), e.getValue());
			}
		}
		return query;
	}

	/**
	 * Fecha a sessão ligada ao contexto.
	 */
	public void closeSessions() {
		Session session = ManagedSessionContext.unbind(sessionFactory);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}
}
