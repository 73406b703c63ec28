/*
 * Turns query templates loaded from one file into DynamicQuery objects. It refuses a query that is
 * invalid for the given parameters or that uses positional rather than named parameters.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import br.gov.pb.mp.framework.persistence.exception.PersistenceException;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQuery;
import br.gov.pb.mp.sistemabase.persistence.dynamicquery.api.DynamicQueryFactory;

public class DynamicQueryFactoryImpl implements DynamicQueryFactory {
	
	private QueryBuilder queryBuilder = new QueryBuilder();
	
	public DynamicQueryFactoryImpl(String fileName){
		// The query file is loaded here, at construction.
		queryBuilder.setQueryFileName(fileName);
	}

	/**
	 * queryParameters becomes the context against which the template's expressions are evaluated.
	 */
	public DynamicQuery createDynamicQuery(String queryTemplateName, Object queryParameters) {
		ContextQuery contextQuery = queryBuilder.createContextQuery(queryTemplateName, queryParameters);
		
		if(!contextQuery.isValid()){
			throw(new PersistenceException("Invalid Query"));
		}
		
		if(!contextQuery.isNamed()){
			throw(new UnsupportedOperationException("Positional parameters not supported"));
		}

		return new DynamicQueryImpl(contextQuery);
	}
}
