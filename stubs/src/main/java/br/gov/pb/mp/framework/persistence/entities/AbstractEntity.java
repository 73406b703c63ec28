/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.entities;

import br.gov.pb.mp.framework.persistence.util.LogConfig;
import br.gov.pb.mp.framework.persistence.util.PersistenceConfig;

import java.io.Serializable;

import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Base das entidades persistentes: o id e a configuração de persistência (não persistida).
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient PersistenceConfig config;

	private transient LogConfig log;

	public abstract Long getId();

	public abstract void setId(Long id);

	public boolean hasValidID() {
		return getId() != null && getId() > 0;
	}

	public boolean isNew() {
		return !hasValidID();
	}

	public boolean isUpdate() {
		return hasValidID();
	}

	public Class entityClass() {
		return HibernateProxyHelper.getClassWithoutInitializingProxy(this);
	}

	public PersistenceConfig config() {
		if (config == null) {
			config = new PersistenceConfig();
		}
		return config;
	}

	/**
	 * Nome antigo de {@link #config()}.
	 */
	public PersistenceConfig _getPersistence() {
		return config();
	}

	public boolean hasLog() {
		return log != null;
	}

	public LogConfig log() {
		if (log == null) {
			log = new LogConfig();
		}
		return log;
	}
}
