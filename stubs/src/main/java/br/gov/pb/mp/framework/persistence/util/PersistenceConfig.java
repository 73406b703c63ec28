/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.util;

import java.io.Serializable;

/**
 * Como uma entidade, usada como exemplo, é salva e pesquisada.
 */
public class PersistenceConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean merge;

	private boolean paged;

	private boolean initialize;

	private boolean apenasNaoExcluidos;

	public boolean isMerge() {
		return merge;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public boolean isPaged() {
		return paged;
	}

	public void setPaged(boolean paged) {
		this.paged = paged;
	}

	public boolean isInitialize() {
		return initialize;
	}

	public void setInitialize(boolean initialize) {
		this.initialize = initialize;
	}

	public boolean isApenasNaoExcluidos() {
		return apenasNaoExcluidos;
	}

	public void apenasNaoExcluidos() {
		this.apenasNaoExcluidos = true;
	}
}
