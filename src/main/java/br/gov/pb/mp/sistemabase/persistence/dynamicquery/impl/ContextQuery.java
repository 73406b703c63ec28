/*
 * Binds one Query template to a runtime context object and builds the final statement text and its
 * parameter list. Construction does all of the work. The Query hands back one ContextClause for
 * each restriction, join and order-by statement, and the add and set methods keep only the valid
 * ones. assemblyStatement then joins the template text with those clauses while collecting
 * restriction parameters, and checkParameters drops any parameter whose name is no longer in the
 * text. The result is fixed once built; reEvaluate builds a fresh instance instead of changing
 * this one.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContextQuery extends ContextClause {
	private static final Log logger = LogFactory.getLog(ContextQuery.class);
	
	private Query query;
	/**
	 * Holds only the clauses that were valid when added; these alone shape the text and the
	 * parameters.
	 */
	private List restrictionClauses;
	private List joinClauses;
	private ContextClause orderByClause;
	/**
	 * Records every non-null clause that was handed in, valid or not.
	 */
	private List allClauses;
	
	public ContextQuery(Object context, Query query) {
		super(context, query);
		this.query = query;
		
		// Called from the constructor, so the statement and parameters exist as soon as the object
		// does; query and context must already be set when it runs.
		mountQuery();
	}
	
	private void mountQuery() {
		if(logger.isDebugEnabled())
			logger.debug("Starting mount the Query."+query.getName());
		// Must run before assembly, because the add and set callbacks fill the clause lists that
		// assemblyStatement reads.
		query.createContextClauses(this,getContext());
		statement = assemblyStatement();
		// Must follow assembly, because processRestrictions is what adds each appended clause's
		// parameters.
		checkParameters();
		
		if(statement != null){
			if(logger.isDebugEnabled()){
				logger.debug("query = "+statement);
				for(int i=0;i<getParametersValues().length;i++)
					logger.debug("parameter("+(isNamed()?getParametersNames()[i]:new Integer(i))+") = "+getParametersValues()[i]);
			}
		}else
			if(logger.isDebugEnabled())
				logger.debug("query = NULL");
	}
	
	/**
	 * Removes the parameters whose names do not appear in the assembled statement.
	 */
	private void checkParameters(){
		String statement = getStatement();
		
		this.checkDuplicates();
		
		// A null statement (invalid query) gives an empty name list, so every parameter is
		// removed.
		List parameterNames = ParseQueryUtil.getParameterNames(statement);
		
		// Example: with statement 'x = :a' and parameters a and b, a is kept and b is removed.
		Object[] parameters = getParametersNames();
		for(int i = 0;i<parameters.length;i++){
			
			if(!parameterNames.contains(parameters[i]))
				removeParameter((String)parameters[i]);
		}
	}
	
	private boolean hasRestrictionClauses(){
		return getRestrictionClauses().size() > 0;
	}
	
	private boolean hasJoinClauses(){
		return getJoinClauses().size() > 0;
	}
	
	private boolean hasOrderByClause(){
		return (getOrderByClause() != null);
	}

	public boolean isValid() {
		// valid is inherited and cached as a Boolean; null means not yet computed, and later calls
		// reuse the cached answer.
		if(valid == null){
			if(logger.isDebugEnabled())
				logger.debug("Validating query: "+getName());
			boolean eval = super.isValid() ;
			valid = (eval)?Boolean.TRUE:Boolean.FALSE;
		}
		return valid.booleanValue();
	}
	
	public String getStatement(){
		return statement;
	}
	
	/**
	 * Assembly the statement that now 
	 * belongs to this Context.
	 * 
	 * It's here that is made all the assembly of the query, 
	 * adding the joins, restrictions and ordering. 
	 */
	private String assemblyStatement(){
		String result = null;
		
		// An invalid query yields a null statement rather than an exception.
		if(this.isValid()){
			StringBuffer buffer = new StringBuffer(query.getStatement());
			
			if(hasJoinClauses())
				processJoin(buffer);
			
			// Adds ' where ' only when the template has no where of its own and is SQL-like. When
			// the template already has one, processRestrictions puts the logical keyword before
			// the first clause instead.
			if(hasRestrictionClauses() && !query.hasWhereClause() && query.isSqlLike())
				buffer.append(" where ");

			if(hasRestrictionClauses())
				processRestrictions(buffer);
			
			
			// Example: template 'select * from A where x = 1', one restriction 'b = :b' with
			// keyword 'and', and order-by 'order by c' give 'select * from A where x = 1 and b =
			// :b order by c'.
			if(hasOrderByClause())
				buffer.append(" ").append(getOrderByClause().getStatement());
			
			result = buffer.toString();
		}
		return result;
	}
	
	private void processJoin(StringBuffer buffer){
		List clauses = getJoinClauses();
		
		for(int i = 0; i< clauses.size();i++){
			ContextClause clause = (ContextClause)clauses.get(i);
			
			// The join link goes before the first clause and between clauses, but not after the
			// last. With link ',' and clauses 'B b' and 'C c', ' , B b , C c' is appended.
			if(i == 0) buffer.append(" ").append(query.getJoinLink());
			
			buffer.append(" ").append(clause.getStatement());
			
			if((i != (clauses.size()-1))) buffer.append(" ").append(query.getJoinLink());
		}
		
	}
	
	private void processRestrictions(StringBuffer buffer){
		List clauses = getRestrictionClauses();
		
		for(int i = 0; i< clauses.size();i++){
			ContextClause clause = (ContextClause)clauses.get(i);
			
			// The first clause gets its logical keyword only when the template already has a
			// where; each later clause always gets its own.
			if(i == 0){
				if(query.hasWhereClause())
					buffer.append(" ").append(clause.getClause().getLogicalKeyword());
			}else if(i != clauses.size())
				buffer.append(" ").append(clause.getClause().getLogicalKeyword());
			
			buffer.append(" ").append(clause.getStatement());
			
			// Parameters come only from the clauses actually appended, in the same order as their
			// text.
			addParameters(clause.getParameters());
		}
	}
	
	
	protected List getRestrictionClauses() {
		if(restrictionClauses == null)
			restrictionClauses = new ArrayList();
		return restrictionClauses;
	}
	
	protected ContextClause getRestrictionClause(int index) {
		return (ContextClause)getRestrictionClauses().get(index);
	}
	
	private List getAllClauses() {
		if(allClauses == null)
			allClauses = new ArrayList();
		return allClauses;
	}

	
	/**
	 * A null clause is ignored; an invalid one stays out of the statement but is still recorded in
	 * allClauses.
	 */
	public void addRestrictionClause(ContextClause clause) {
		if(clause != null){
			if(clause.isValid()){
				if(logger.isDebugEnabled())
					logger.debug("Adding RestrictionClause '"+clause.getStatement()+"'");
				getRestrictionClauses().add(clause);
			}
			getAllClauses().add(clause);
		}
	}
	public String getName() {
		return query.getName();
	}
	
	/**
	 * Reads the raw property text from the Query and evaluates it against this context.
	 */
	public Object getProperty(String name) {
		return ContextHelper.evaluate(getContext(), query.getProperty(name)) ;
	}
	
	/**
	 * Rebuilds from the same Query and context, which runs clause evaluation and assembly again;
	 * this instance is left unchanged.
	 */
	public ContextQuery reEvaluate() {
		return query.createContextQuery(getContext());
	}	
	public List getJoinClauses() {
		if(joinClauses == null)
			joinClauses = new ArrayList();
		return joinClauses;
	}
	
	protected ContextClause getJoinClause(int index) {
		return (ContextClause)getJoinClauses().get(index);
	}
	
	public void addJoinClause(ContextClause clause) {
		if(clause != null){
			if(clause.isValid()){
				if(logger.isDebugEnabled())
					logger.debug("Adding JoinClause '"+clause.getStatement()+"'");
				getJoinClauses().add(clause);
			}
			getAllClauses().add(clause);
		}
	}
	public ContextClause getOrderByClause() {
		return orderByClause;
	}
	
	/**
	 * A null or invalid clause leaves any earlier order-by in place.
	 */
	public void setOrderByClause(ContextClause clause) {
		if(clause != null){
			if(clause.isValid()){
				if(logger.isDebugEnabled())
					logger.debug("Setting OrderByClause '"+clause.getStatement()+"'");
				orderByClause = clause;
			}
			getAllClauses().add(clause);
		}
	}
}
