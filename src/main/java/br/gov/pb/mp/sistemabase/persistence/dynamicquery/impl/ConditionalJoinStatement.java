/*
 * Join statement that can be tied to one or more named restriction statements. Names are resolved
 * lazily, first through the owning Query and then through the QueryBuilder manager, and the
 * results are cached in filters. When filters exist, the join holds if any filter's own condition
 * holds, and its ContextClause carries every filter's chosen clause. Without filters it behaves as
 * a plain ConditionalStatement.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConditionalJoinStatement extends ConditionalStatement {

	private static final Log logger = LogFactory.getLog(ConditionalJoinStatement.class);

	String commaRestrictionNames;
	List restrictionNames;
	Query owner;
	List filters = new ArrayList();

	public ConditionalJoinStatement() {
		restrictionNames = new ArrayList();
	}

	public void setRestrictionName(String filterName) {
		restrictionNames.clear();
		restrictionNames.add(filterName);
	}

	/**
	 * Throws IndexOutOfBoundsException when no name has been set.
	 */
	public String getRestrictionName() {
		return (String) restrictionNames.get(0);
	}

	/**
	 * Only this setter records the raw text returned by getRestrictionNames. Names are split on
	 * commas without trimming, so "a, b" yields "a" and " b".
	 */
	public void setRestrictionNames(String filtersNames) {
		commaRestrictionNames = filtersNames;
		restrictionNames.clear();
		String[] names = filtersNames.split(",");
		for (int i = 0; i < names.length; i++) {
			addRestrictionName(names[i]);
		}
	}

	public void addRestrictionName(String filterName) {
		restrictionNames.add(filterName);
	}

	public String getRestrictionNames() {
		return commaRestrictionNames;
	}

	private void addFilter(ConditionalRestrictionStatement filter) {
		filters.add(filter);
	}

	private List getFilters() {
		// Resolution happens only while the cache is empty; once filled, names added later are not
		// looked up.
		if (filters.isEmpty() && !restrictionNames.isEmpty()) {
			for (Iterator iter = restrictionNames.iterator(); iter.hasNext();) {
				String restrictionName = (String) iter.next();
				addFilter(getFilter(restrictionName));
			}
		}

		if (filters.isEmpty() && logger.isDebugEnabled()) {
			logger.debug("No filter restriction define for join: " + getName());
		}

		return filters;
	}

	private ConditionalRestrictionStatement getFilter(String restrictionName) {
		ConditionalRestrictionStatement filter = null;
		if (owner != null) {
			filter = owner.getFilterStatement(restrictionName);
			if (logger.isDebugEnabled() && filter != null) {
				logger.debug("Using query filter restriction for join: " + getName());
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("No query owner definded for join: " + getName());
			}
		}

		// The manager is consulted when there is no owner or the owner has no restriction of that
		// name, so getManager must be set in that case.
		if (filter == null) {
			filter = getManager().getRestriction(restrictionName);
			if (logger.isDebugEnabled()) {
				logger.debug("Using manager filter restriction for join: " + getName());
			}
		}

		return filter;
	}

	private boolean evaluateFilters(Object context, String condition) {
		boolean result = false;
		for (Iterator iter = getFilters().iterator(); iter.hasNext();) {
			ConditionalRestrictionStatement filter = (ConditionalRestrictionStatement) iter.next();
			// Each filter is tested with its own condition, not the one passed in; the first true
			// ends the loop.
			result = filter.evaluate(context, filter.getCondition());
			if (result == true) {
				break;
			}
		}
		return result;
	}

	private List getValidClauses(Object context) {
		List result = new ArrayList();
		for (Iterator iter = getFilters().iterator(); iter.hasNext();) {
			ConditionalRestrictionStatement filter = (ConditionalRestrictionStatement) iter.next();
			// One entry per filter, which may be its main clause, its else clause or EMPTYCLAUSE.
			result.add(filter.getValidClause(context));
		}
		return result;
	}

	private boolean hasFilters() {
		return !getFilters().isEmpty();
	}

	@Override
	protected boolean evaluate(Object context, String condition) {
		return hasFilters() ? evaluateFilters(context, condition) : super.evaluate(context, condition);
	}

	@Override
	protected ContextClause createContextClause(Object context) {
		// The main clause is this join's own choice; the filter clauses then decide validity
		// inside ContextClause.
		return hasFilters() ? new ContextClause(context, getValidClause(context), getValidClauses(context))
				: super.createContextClause(context);
	}

	public Query getOwner() {
		return this.owner;
	}

	public void setOwner(Query owner) {
		this.owner = owner;
	}
}
