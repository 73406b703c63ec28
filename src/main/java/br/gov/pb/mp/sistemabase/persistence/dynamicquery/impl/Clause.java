/*
 * Holds one query fragment and the parameters found in it. setStatement trims the text and asks
 * ParseQueryUtil for the parameter names it contains, registering one Parameter per name. A
 * parameter equal to one already held is not added again; instead its data is copied onto the
 * existing one. evaluate asks each parameter in turn against a ContextClause and falls back to the
 * default evaluation when there are none. EMPTYCLAUSE is one shared instance whose default
 * evaluation is false.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Clause {

	protected static final Log logger = LogFactory.getLog(Clause.class);

	private String statement;

	private List parameters;

	private String logicalKeyword;

	private boolean defaultEvaluation = true;

	public Clause() {
		this.parameters = new ArrayList();
	}

	private Clause(boolean evaluate) {
		this();
		defaultEvaluation = evaluate;
	}

	public boolean hasParameters() {
		return parameters.size() > 0;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		if (statement != null) {
			this.statement = statement.trim();
			// Parsing runs on every non-null set and never clears the list, so names from an
			// earlier statement stay and repeated names take the duplicate path of addParameter.
			parseStatement(this.statement);
		}
	}

	private void parseStatement(String sentence) {
		List result = ParseQueryUtil.getParameterNames(sentence);
		for (int i = 0; i < result.size(); i++) {
			Parameter parameter = new Parameter();
			// Value, name and condition all start as the parsed name string.
			parameter.setValue(result.get(i));
			parameter.setName((String) result.get(i));
			parameter.setCondition((String) result.get(i));
			if (addParameter(parameter)) {
				logger.debug("Implicit Parameter: '" + result.get(i) + "' was added !");
			}
		}
	}

	/**
	 * @return Returns the parameters.
	 */
	public List getParameters() {
		return Collections.unmodifiableList(parameters);
	}

	/**
	 * @param parameter
	 *            The parameter to add.
	 */
	public boolean addParameter(Parameter parameter) {
		boolean added = false;
		// Both branches report true, so callers cannot tell a new parameter from a merged one.
		if (!existParameter(parameter)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adding parameter: " + parameter);
			}
			parameters.add(parameter);
			added = true;
		} else {
			// The incoming parameter is not stored; its data is copied onto the equal one already
			// in the list.
			copyToSimilarParameter(parameter);
			added = true;
		}
		return added;
	}

	public void copyToSimilarParameter(Parameter parameter) {
		Parameter similar = getSimilarParameter(parameter);
		if (similar != null) {
			parameter.copyTo(similar);
		}
	}

	protected Parameter getSimilarParameter(Parameter parameter) {
		for (Iterator i = parameters.iterator(); i.hasNext();) {
			Parameter p = (Parameter) i.next();
			if (p.equals(parameter)) {
				return p;
			}
		}
		return null;
	}

	private boolean existParameter(Parameter parameter) {
		for (Iterator i = parameters.iterator(); i.hasNext();) {
			Parameter p = (Parameter) i.next();
			if (p.equals(parameter)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && obj instanceof Clause) {
			Clause clause = (Clause) obj;
			// With no statement, equality falls back to identity.
			if (getStatement() != null) {
				equals = getStatement().equals(clause.getStatement());
			} else {
				equals = super.equals(obj);
			}
		}
		return equals;
	}

	public String getLogicalKeyword() {
		// An unset keyword is read as "AND".
		if (logicalKeyword == null) {
			return "AND";
		}
		return logicalKeyword;
	}

	public void setLogicalKeyword(String andKeyword) {
		this.logicalKeyword = andKeyword;
	}

	protected boolean evaluate(ContextClause contextClause) {
		// With no parameters the result is defaultEvaluation: true for ordinary clauses, false for
		// EMPTYCLAUSE. Otherwise the loop stops at the first false, so the result is true only if
		// every parameter evaluates true.
		boolean result = this.defaultEvaluation;
		if (logger.isDebugEnabled()) {
			logger.debug("Evaluationg Clause for:" + getStatement());
		}
		for (Iterator parameters = getParameters().iterator(); parameters.hasNext();) {
			Parameter parameter = (Parameter) parameters.next();
			result = parameter.evaluate(contextClause);
			if (result == false) {
				break;
			}
		}
		return result;
	}

	public Parameter getParameter(int index) {
		return (Parameter) this.getParameters().get(index);
	}

	/**
	 * Shared static instance returned by ConditionalStatement.getValidClause when the condition
	 * fails and no else clause exists; the static block gives it the statement "[EMPTY]".
	 */
	public static Clause EMPTYCLAUSE = new Clause(false);
	static {
		Clause.EMPTYCLAUSE.setStatement("[EMPTY]");
	}
}
