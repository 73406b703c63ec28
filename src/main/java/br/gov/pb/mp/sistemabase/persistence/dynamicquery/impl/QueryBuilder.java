/*
 * A registry of query templates and shared restriction statements, each keyed by name, with this
 * builder set as manager of everything registered. Setting the query file loads its contents into
 * the builder. checkReferences then lets each query resolve references to shared restrictions.
 * createContextQuery turns a named template plus a caller's object into an assembled ContextQuery.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryBuilder {
	private static final Log logger = LogFactory.getLog(QueryBuilder.class);
	
	private String description;
	private String queryFileName;
	
	private Map queries = new HashMap();
	private Map restrictions = new HashMap();
	private Map privateFilters = new HashMap();

	public void setQueryFileName(String queryFileName) {
		// Loads before storing the name, so if loading throws, the name stays unset.
		XMLQueryLoader.loadQueryBuilder(queryFileName,this);
		this.queryFileName = queryFileName;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public void addQuery(Query query){
		query.setManager(this);
		
		if(logger.isDebugEnabled())
			logger.debug("Adding Query:"+query.getName());
		
		// A second query with the same name replaces the first.
		queries.put(query.getName(), query);
	}
	
	public void addRestriction(ConditionalRestrictionStatement filter){
		filter.setManager(this);
		
		if(logger.isDebugEnabled())
			logger.debug("Adding RestrictionClause:"+filter.getName());
		
		restrictions.put(filter.getName(), filter);
	}
	
	public Query getQuery(String name){
		return (Query)queries.get(name);
	}
	public ConditionalRestrictionStatement getRestriction(String name){
		return (ConditionalRestrictionStatement)restrictions.get(name);
	}
	protected Collection getRestrictions(){
		return restrictions.values();
	}
	protected Collection getQueries(){
		return queries.values();
	}
	
	public ContextQuery createContextQuery(String queryName, Object context){
		ContextQuery result = null;
		
		Query query = getQuery(queryName);
		
		if(query != null){
			// The caller's object is wrapped in an evaluation context before the query is
			// evaluated against it.
			result = query.createContextQuery(ContextHelper.createEvaluationContext(context));
		}else{
			// An unknown name is logged as an error and null is returned, with no exception
			// thrown.
			logger.error("Query '"+queryName+"' Not Found !");
		}
		
		return result;
	}
	
	public void checkReferences (){
		
		Iterator queries = getQueries().iterator();
		
		while(queries.hasNext()){
			Query query = (Query)queries.next();
			query.checkReferences();
		}
	}
}
