/*
 * A read-only view over an assembled ContextQuery that passes through its final statement text and
 * its parameter names and values.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQuery;

public class DynamicQueryImpl implements DynamicQuery{

	private ContextQuery contextQuery;
	
	DynamicQueryImpl(ContextQuery contextQuery){
		this.contextQuery = contextQuery;
	}

	public String[] getParameterNames() {
		return (String[]) contextQuery.getParametersNames();
	}

	public Object[] getParameterValues() {
		return contextQuery.getParametersValues();
	}

	public String getStatement() {
		return contextQuery.getStatement();
	}
}
