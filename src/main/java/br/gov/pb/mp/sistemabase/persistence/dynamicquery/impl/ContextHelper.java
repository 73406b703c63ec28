/*
 * Static JXPath helpers: contexts are created as children of one shared root context, variables
 * are declared on a given context, and expressions are evaluated with failures returned as null.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathException;

public class ContextHelper {

	private static JXPathContext mainContext = JXPathContext.newContext(null);

	private ContextHelper() {
		super();
	}

	public static Object createEvaluationContext(Object bean) {
		return JXPathContext.newContext(mainContext, bean);
	}

	public static void setContextVariable(Object context, String name, Object value) {
		((JXPathContext) context).getVariables().declareVariable(name, value);
	}

	/**
	 * The context must be a JXPathContext, otherwise the cast throws ClassCastException. A null
	 * context or expression, or a JXPathException, yields null.
	 */
	public static Object evaluate(Object context, String value) {
		Object result = null;
		try {
			if (value != null && context != null) {
				result = ((JXPathContext) context).getValue(value);
			}
		} catch (JXPathException ex) {
		}
		return result;
	}
}
