/*
 * Pairs a named JXPath condition with a main clause and an optional else clause. setCondition
 * rewrites tokens such as $lt$ into XPath operators. At query time the condition is evaluated
 * against a context through ContextHelper. getValidClause then returns the main clause when it
 * holds, otherwise the else clause or the shared EMPTYCLAUSE. Statement, parameter and keyword
 * accessors delegate to the main clause, which is created on first access.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConditionalStatement {

	private static final Log logger = LogFactory.getLog(ConditionalStatement.class);

	/**
	 * Parallel arrays: the pattern at index i is replaced by the operator at the same index, with
	 * the dollar signs regex-escaped. For example "age $le$ 3" becomes "age <= 3".
	 */
	private static String[] compOpXML = new String[] { "\\$eq\\$", "\\$ne\\$", "\\$lt\\$", "\\$gt\\$", "\\$le\\$",
			"\\$ge\\$" };
	private static String[] compOpXPath = new String[] { "=", "!=", "<", ">", "<=", ">=" };

	private String name;

	private String condition;

	private Clause clause;

	private Clause elseClause;

	private QueryBuilder manager;

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Lazy creation means getClause never returns null.
	 */
	public Clause getClause() {
		if (clause == null) {
			clause = new Clause();
		}
		return clause;
	}

	public Clause getElseClause() {
		return elseClause;
	}

	public void setClause(Clause clause) {
		this.clause = clause;
	}

	public void setElseClause(Clause clause) {
		this.elseClause = clause;
	}

	/**
	 * @return Returns the condition.
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * @param condition
	 *            The condition to set.
	 */
	public void setCondition(String condition) {
		// The value must not be null, because replaceAll on it throws NullPointerException.
		this.condition = prepareCondition(condition);
	}

	private String prepareCondition(String value) {
		int i = 0;
		while (i < ConditionalStatement.compOpXML.length) {
			value = value.replaceAll(ConditionalStatement.compOpXML[i], ConditionalStatement.compOpXPath[i]);
			i++;
		}
		return value;
	}

	/**
	 * @return Returns the manager.
	 */
	public QueryBuilder getManager() {
		return manager;
	}

	/**
	 * @param manager
	 *            The manager to set.
	 */
	public void setManager(QueryBuilder manager) {
		this.manager = manager;

	}

	/**
	 * Reads the field directly so that checking validity does not create an empty clause.
	 */
	public boolean isValid() {
		return (clause != null && clause.getStatement() != null);
	}

	protected boolean isValidCondition(Object context) {
		// A missing condition counts as satisfied.
		return condition == null || condition != null && evaluate(context, condition);
	}

	/**
	 * Booleans are used as they are, and strings are true when not blank. A null condition, a null
	 * result or any other type gives true, so a path that fails to evaluate counts as true. For
	 * example, a condition "nome" whose value is "  " gives false.
	 */
	protected boolean evaluate(Object context, String condition) {
		boolean result = true;
		if (condition != null) {
			Object aval = ContextHelper.evaluate(context, condition);
			if (aval != null) {
				if (aval instanceof Boolean) {
					result = ((Boolean) aval).booleanValue();
				} else if (aval instanceof String) {
					result = !"".equals(((String) aval).trim());
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Evaluating ConditonalClause :" + getName());
				logger.debug("Evaluate condition '" + condition + "' to '" + result + "'");
			}
		}
		return result;
	}

	public Clause getValidClause(Object context) {
		Clause result = null;
		if (isValidCondition(context)) {
			result = getClause();
		} else {
			result = getElseClause();
			if (result == null) {
				result = Clause.EMPTYCLAUSE; // E um statement vazio a ser considerado
			}
		}
		return result;
	}

	protected ContextClause createContextClause(Object context) {
		return new ContextClause(context, getValidClause(context));
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && obj instanceof ConditionalStatement) {
			ConditionalStatement conditionalClause = (ConditionalStatement) obj;
			// getClause never returns null and creates the clause on both sides, so only a null
			// name reaches the identity fallback.
			if (getName() != null && getClause() != null) {
				equals = getName().equals(conditionalClause.getName())
						&& getClause().equals(conditionalClause.getClause());
			} else {
				equals = super.equals(obj);
			}
		}
		return equals;
	}

	public String getStatement() {
		return getClause().getStatement();
	}

	public void setStatement(String statement) {
		if (statement != null) {
			getClause().setStatement(statement);
		}
	}

	public List getParameters() {
		return getClause().getParameters();
	}

	public void addParameter(Parameter parameter) {
		getClause().addParameter(parameter);
	}

	public void setLogicalKeyword(String andKeyword) {
		getClause().setLogicalKeyword(andKeyword);
	}

	/**
	 * The parameter is offered to both clauses; each copies it onto an equal parameter it already
	 * holds.
	 */
	public void checkNamedParameters(Parameter parameter) {
		if (getClause() != null) {
			getClause().copyToSimilarParameter(parameter);
		}
		if (getElseClause() != null) {
			getElseClause().copyToSimilarParameter(parameter);
		}
	}
}
