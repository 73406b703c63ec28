/*
 * Holds one parsed query template: a base statement, its restriction, join and order-by
 * statements, named properties, and flags for whether the base already has a where clause and is
 * SQL-like. When the base contains bracketed segments, setStatement moves each segment out of the
 * where part into a generated restriction statement and keeps the fixed remainder as the base.
 * QueryBuilder registers the template and later calls checkReferences to resolve shared
 * restrictions and attach itself as manager. createContextQuery then evaluates the template
 * against a context.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Query extends Clause {
	private static final Log logger = LogFactory.getLog(Query.class);
	
	private String name;
	private String type;
	private String joinLink;
	private QueryBuilder manager;
	private Map properties;
	/**
	 * True by default; ContextQuery inserts its own where keyword only when this is true.
	 */
	private boolean sqlLike = true;
	/**
	 * Tells whether the stored base statement contains a where. ContextQuery uses it to choose
	 * between appending ' where ' and putting a logical keyword before the first restriction.
	 */
	private boolean whereClause = false;
	
	private List restrictionStatements;
	private List joinStatements;
	private ConditionalOrderByStatement orderByStatement;
	
	/**
	 * Counts generated restrictions per query; it starts at zero, so the first one is named
	 * createdFilter1.
	 */
	private int numCreateFilter = 0;
	
	public Query() {
		restrictionStatements = new ArrayList();
		joinStatements = new ArrayList();
		properties = new HashMap();
		
		// Type starts as empty text, not null.
		type = "";
	}
	public String getName() {
		return name;
	}
	
	public void setName(String string) {
		name = string;
	}
	
	public void setStatement(String statement) {
		// A case-insensitive substring test for 'where'; it is set before parsing because
		// parseStatement reads it.
		if(statement.toLowerCase().indexOf("where")<0)
			setWhereClause(false);
		else
			setWhereClause(true);
			
		// Only text containing a '[' is treated as a template with optional segments.
		if(isSpecialStatement(statement))
			super.setStatement(parseStatement(statement));
		else
			super.setStatement(statement);
		
		if(logger.isDebugEnabled())
			logger.debug("["+getName()+"].setStatement('"+getStatement()+"')");
	}
	
	/**
	 * Offers every query-level parameter to every restriction statement, so the work grows with
	 * parameters times restrictions.
	 */
	private void checkNamedParameters(){
		Iterator i = getParameters().iterator();
		
		while(i.hasNext()){
			Parameter par = (Parameter)i.next();
			
			Iterator j = getRestrictionStatements().iterator();
			
			while(j.hasNext()){
				ConditionalRestrictionStatement filter = (ConditionalRestrictionStatement)j.next();
				
				if(logger.isDebugEnabled())
					logger.debug("checkNamedParameters  for :"+filter.getName());
				
				filter.checkNamedParameters(par);
			}
		}
	}
	
	/**
	 * Example: 'select x from T where a = 1 and [b = :b] or [c = :c]' becomes 'select x from T
	 * where a = 1'. It also creates filter 'b = :b' with keyword 'and' and filter 'c = :c' with
	 * the text 'or' between the brackets as its keyword.
	 */
	private String parseStatement(String string){
		
		String result = string;
		
		if(isWhereClause()){
			// wherePos+5 skips the five letters of 'where'.
			int wherePos = string.toLowerCase().indexOf("where");
			
			String where = parseWhereStatement(string.substring(wherePos+5,string.length()));
			
			// When fixed conditions remain, the prefix up to 'where' plus the character after it
			// is kept. Otherwise the text is cut just before ' where' and the flag is cleared, so
			// ContextQuery adds the keyword only if some restriction survives.
			if(where.length() > 0){
				setWhereClause(true);
				result = string.substring(0,wherePos+6) + where;
			} else{
				setWhereClause(false);
				result = string.substring(0,wherePos-1);
			}
		}
		return result;
	}
	
	private String parseWhereStatement(String restrictionString){
		
		int posOpen = restrictionString.indexOf("[");
		String logical = "";
		// The text before the first '[' is the fixed where part; its trailing 'and' (or, failing
		// that, 'or') moves onto the first bracketed segment as its logical keyword.
		String where = restrictionString.substring(0,posOpen-1).trim();
		
		int posLogical = lastIndexOfWord(where, "and");
		
		// 'or' is tried only when there is no whole-word 'and'.
		if(posLogical == -1)
			posLogical = lastIndexOfWord(where, "or");
		
		if((posLogical != -1) && (posLogical < posOpen)){
			logical = where.substring(posLogical,where.length());
			where = where.substring(0,posLogical-1);
		}
		
		String work = restrictionString.substring(posOpen,restrictionString.length());
		
		// Each pass turns one '[...]' segment into a filter. The text between its ']' and the next
		// '[' becomes the next filter's keyword, and the text after the last ']' is appended back
		// to the fixed part.
		while(posOpen != -1){
			posOpen = work.indexOf("[");
			int posClose = work.indexOf("]");
			
			if((posOpen != -1) && (posClose != -1)){
				String statement = work.substring(posOpen+1,posClose);
				
				createFilter(statement,logical);
				
				posOpen = work.indexOf("[",posClose);
				
				if(posOpen != -1){
					logical = work.substring(posClose+1,posOpen-1);
					work = work.substring(posOpen,work.length());
				}else{
					posOpen = -1;
					where += work.substring(posClose+1,work.length());
					work = "";
				}
			}else{
				createFilter(where+work,"");
				where = "";
				posOpen = -1;
			}
		}
		return where;
	}
	
	private static int lastIndexOfWord(String text, String word){
		// Greedy '.*' with lookingAt makes the match end at the last whole-word occurrence,
		// ignoring case and spanning lines; end minus the word length gives its start. For
		// example, 'a and b and c' with 'and' gives 8.
		Matcher matcher = Pattern.compile("(?is).*\\b" + word + "\\b").matcher(text);
		return matcher.lookingAt() ? matcher.end() - word.length() : -1;
	}
	
	private void createFilter(String statement,String logical){
		if(logger.isDebugEnabled())
			logger.debug("Creating RestrictionClause '"+statement+"' to query '"+getName()+"'");
		
		ConditionalRestrictionStatement filter = new ConditionalRestrictionStatement();
		// Generated names are unique only within this query.
		filter.setName("createdFilter"+(++numCreateFilter));
		filter.setStatement(statement);
		filter.setLogicalKeyword(logical);
		addRestrictionStatement(filter);
	}
	
	private boolean isSpecialStatement(String string){
		return (string.indexOf("[") != -1);
	}
	private boolean isWhereClause(){
		return whereClause;
	}
	
	//Método de manutenção das restrições da Query.
	public void addRestrictionStatement(ConditionalRestrictionStatement filter){
		if(logger.isDebugEnabled())
			logger.debug("Adding RestrictionClause '"+filter.getName()+"' to query '"+getName()+"'");
		
		restrictionStatements.add(filter);
	}
	public List getRestrictionStatements(){
		// A read-only view; additions go through addRestrictionStatement.
		return Collections.unmodifiableList(restrictionStatements);
	}
	
	public QueryBuilder getManager() {
		return manager;
	}
	public void setManager(QueryBuilder manager) {
		this.manager = manager;
	}
	
	protected ContextQuery createContextQuery(Object context) {
		if(logger.isDebugEnabled())
			logger.debug("Creating new ContextQuery for '"+getName()+"'");
		
		return new ContextQuery(context,this);
	}
	
	/** 
	 * Método responsável por obter os ContextClauses.
	 *	 
	 */
	void createContextClauses(ContextQuery ctxQuery, Object context){
		
		if(logger.isDebugEnabled())
			logger.debug("Evaluating Filters");
		// Evaluates restrictions, then joins, then order-by; each statement yields a context
		// clause, and the ContextQuery keeps only the valid ones.
		Iterator clauses = getRestrictionStatements().iterator();
		while(clauses.hasNext()){
			ConditionalStatement clause = (ConditionalStatement)clauses.next();

			ctxQuery.addRestrictionClause(clause.createContextClause(context));
		}
		
		if(logger.isDebugEnabled())
			logger.debug("Evaluating Joins");
		clauses = getJoinStatements().iterator();
		while(clauses.hasNext()){
			ConditionalStatement clause = (ConditionalStatement)clauses.next();
			
			ctxQuery.addJoinClause(clause.createContextClause(context));
		}
		
		if(logger.isDebugEnabled())
			logger.debug("Evaluating Orderby");
		if(getOrderByStatement() != null)
			ctxQuery.setOrderByClause(getOrderByStatement().createContextClause(context));
		
	}
	
	public boolean hasWhereClause() {
		return whereClause;
	}
	
	public void setWhereClause(boolean whereClause) {
		this.whereClause = whereClause;
	}
	
	public void addProperty( Parameter property ){
		
		if(logger.isDebugEnabled())
			logger.debug("Adding Property '"+property.getName()+"' to query '"+getName()+"'");
		
		// Properties are keyed by name, so a later property with the same name replaces the
		// earlier one.
		properties.put(property.getName(),property.getValue());
	}
	
	public String getProperty( String name ){
		// Stored values must be strings or null for this cast to succeed.
		return (String)properties.get(name);
	}
	public boolean isSqlLike() {
		return sqlLike;
	}
	
	public void setSqlLike(boolean b) {
		sqlLike = b;
	}
	
	public void addJoinStatement(ConditionalJoinStatement clause){
		if(logger.isDebugEnabled())
			logger.debug("Adding JoinClause '"+clause.getName()+"' to query '"+getName()+"'");
		
		// The manager may still be null if this runs before the query is registered;
		// checkReferences assigns it again to every join.
		clause.setManager(getManager());
		clause.setOwner(this);
		joinStatements.add(clause);
	}
	/** 
	 * 
	 * Método de manutenção dos joins da Query.
	 *	 
	 */
	public Collection getJoinStatements(){
		return joinStatements;
	}
	
	public boolean hasOrderByClause(){
		return (orderByStatement != null);
	}
	
	/** 
	 * Método de manutenção do orderby FilterClause da Query.
	 *	 
	 */
	public ConditionalOrderByStatement getOrderByStatement(){
		return orderByStatement;
	}
	public void setOrderByStatement(ConditionalOrderByStatement clause){
		clause.setManager(getManager());
		orderByStatement = clause;
	}
	
	/** 
	 * 
	 * Obtenção de um FilterClause da Query na forma positional.
	 *  	 
	 */
	public ConditionalRestrictionStatement getFilterStatement(int index){
		return (ConditionalRestrictionStatement)restrictionStatements.get(index);
	}
	/**
	 * A linear search that returns the first filter with that name, or null; every filter must
	 * have a non-null name.
	 */
	public ConditionalRestrictionStatement getFilterStatement(String filterName){
		
		
		ConditionalRestrictionStatement result = null;
		
		for(int i = 0; i < restrictionStatements.size();i++){
			ConditionalRestrictionStatement filter = (ConditionalRestrictionStatement)restrictionStatements.get(i);
			if(filter.getName().equals(filterName)){
				result = filter;
				break;
			}
		}
		
		return result;
	}
	public ConditionalJoinStatement getJoinStatement(int index){
		return (ConditionalJoinStatement)joinStatements.get(index);
	}
	
	public void checkReferences(){
		int size = restrictionStatements.size();
		
		// getManager() must be non-null here, so the query must already be registered with a
		// QueryBuilder.
		for(int i = 0; i < size; i++){
			
			ConditionalRestrictionStatement filter = getFilterStatement(i);
			ConditionalRestrictionStatement managerFilter = getManager().getRestriction(filter.getName());
			
			// A local filter is replaced by the builder's shared restriction of the same name only
			// when the two differ and the local one is invalid. The shared one already has its
			// manager from addRestriction, and it takes the same position, so restriction order is
			// unchanged.
			if( ( managerFilter != null ) && ( !managerFilter.equals(filter) ) && ( !filter.isValid() ) ){
				restrictionStatements.remove(i);
				restrictionStatements.add(i,managerFilter);
			}else
				filter.setManager(getManager());
		}
		
		// Joins and order-by get the manager whether or not it was set when they were added. Only
		// after that are the query's parameters checked against every restriction.
		Iterator clauses = getJoinStatements().iterator();
		while(clauses.hasNext())
			((ConditionalStatement)clauses.next()).setManager(getManager());
		
		if(getOrderByStatement() != null)
			getOrderByStatement().setManager(getManager());
		
		//Verifica todos os parâmetros.
		checkNamedParameters();
	}
	public String getJoinLink() {
		// Null becomes empty text, so ContextQuery can append the link without checking.
		if(joinLink == null)
			return "";
		else
			return joinLink;
	}
	
	public void setJoinLink(String string) {
		joinLink = string;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
