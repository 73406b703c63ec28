/*
 * Binds a chosen Clause to an evaluation context and gathers the parameters to bind for it.
 * Validity is computed once and cached. With join filter clauses it is true if any of them
 * evaluates true; otherwise it comes from the clause's own evaluation, and a null clause is
 * invalid. Parameters and their names live in two lists that removal and the named value and type
 * arrays pair by index. That pairing matches only when every parameter added is named.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContextClause {

	protected static final Log logger = LogFactory.getLog(ContextClause.class);

	private Object context;

	private Clause clause;

	protected String statement;

	/**
	 * Null means not yet computed; once set, later context changes do not reset it.
	 */
	protected Boolean valid;

	private List parameters;

	private List parametersNames;

	private List filtersJoinClauses;

	public ContextClause(Object context, Clause clause) {
		this.context = context;
		this.clause = clause;
		this.parameters = new ArrayList();
		this.parametersNames = new ArrayList();
		this.filtersJoinClauses = new ArrayList();
	}

	public ContextClause(Object context, Clause clause, List filterJoinClauses) {
		this(context, clause);
		this.filtersJoinClauses.addAll(filterJoinClauses);
	}

	public boolean hasParameters() {
		return clause != null ? clause.hasParameters() : false;
	}

	private boolean evaluateFiltersJoin() {
		boolean result = false;
		for (Iterator iter = filtersJoinClauses.iterator(); iter.hasNext();) {
			Clause filterJoinClause = (Clause) iter.next();
			// Each filter clause is evaluated against this ContextClause, so its parameters read
			// this context.
			result = filterJoinClause.evaluate(this);
			if (result) {
				break;
			}
		}
		return result;
	}

	public boolean isValid() {
		if (valid == null) {
			if (!filtersJoinClauses.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Clause using filterJoinClause to validate");
				}
				this.valid = evaluateFiltersJoin() ? Boolean.TRUE : Boolean.FALSE;
			} else {
				// Nested ternary: a null clause is FALSE, otherwise the clause's evaluation is
				// boxed.
				this.valid = clause != null ? clause.evaluate(this) ? Boolean.TRUE : Boolean.FALSE : Boolean.FALSE;
			}
		}
		return valid.booleanValue();
	}

	public String getStatement() {
		if (statement == null) {
			// Cached on first read; "[NULL CLAUSE]" is the text used when no clause is bound.
			statement = clause != null ? clause.getStatement() : "[NULL CLAUSE]";
		}
		return statement;
	}

	protected void checkDuplicates() {
		if (isNamed()) {
			// LinkedHashSet drops duplicates by equals and hashCode while keeping first-seen
			// order. The two lists are deduplicated independently of each other.
			parameters = new ArrayList(new LinkedHashSet(parameters));
			parametersNames = new ArrayList(new LinkedHashSet(parametersNames));
		}
	}

	public void addParameter(Parameter parameter) {
		parameters.add(parameter);
		// Unnamed parameters enter only the parameters list, so when named and unnamed are mixed
		// the two lists shift out of step.
		if (parameter.isNamed()) {
			parametersNames.add(parameter.getName());
		}
	}

	protected void removeParameter(String parameterName) {
		// Removes only the first entry with that name, at the same index in both lists.
		int index = parametersNames.indexOf(parameterName);
		if (index != -1) {
			parameters.remove(index);
			parametersNames.remove(index);
		}
	}

	public List getParameters() {
		return parameters;
	}

	public void addParameters(Collection parameters) {
		for (Iterator parametersList = parameters.iterator(); parametersList.hasNext();) {
			addParameter((Parameter) parametersList.next());
		}
	}

	protected Object getContext() {
		return context;
	}

	protected void setContext(Object newContext) {
		context = newContext;
	}

	public void clearParametes() {
		parameters.clear();
		parametersNames.clear();
	}

	public Clause getClause() {
		return clause;
	}

	public Object[] getParametersNames() {
		// Returns a String array typed as Object[].
		return parametersNames.toArray(new String[0]);
	}

	public Object[] getParametersTypes() {
		Object[] result = new Object[getParameters().size()];
		for (int i = 0; i < getParameters().size(); i++) {
			Parameter parameter = (Parameter) getParameters().get(i);
			result[i] = parameter.getType();
		}
		return result;
	}

	public Object[] getParametersValues() {
		Object[] result = new Object[getParameters().size()];
		for (int i = 0; i < getParameters().size(); i++) {
			Parameter parameter = (Parameter) getParameters().get(i);
			result[i] = parameter.getValue();
		}
		return result;
	}

	public Object[] getNamedParametersValues() {
		// The array is sized by all parameters but filled only up to the count of names. For
		// example, three parameters with two names give [v0, v1, null].
		Object[] result = new Object[getParameters().size()];
		for (int i = 0; i < parametersNames.size(); i++) {
			Parameter parameter = (Parameter) parameters.get(i);
			result[i] = parameter.getValue();
		}
		return result;
	}

	public Object[] getNamedParametersTypes() {
		Object[] result = new Object[getParameters().size()];
		for (int i = 0; i < parametersNames.size(); i++) {
			Parameter parameter = (Parameter) parameters.get(i);
			result[i] = parameter.getType();
		}
		return result;
	}

	public boolean isNamed() {
		// True for an empty list, and true whenever at least one name exists, even if some
		// parameters are unnamed.
		boolean result = true;
		if (!parameters.isEmpty() && parametersNames.isEmpty()) {
			result = false;
		}
		return result;
	}
}
