package br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter;

import java.io.Serializable;
import java.util.Collection;

/**
 * Holds one filter entry: property name, operator code, value, condition code (AND/OR) and case
 * flag.
 */
public class FilterAttribute implements Serializable {

	public FilterAttribute() {

	}

	/**
	 * Construtor que inicializa o atributo do filtro
	 * 
	 * @param name
	 * @param oper
	 * @param value
	 * @param condition
	 * @param caseSensitive
	 */
	public FilterAttribute(String name, int oper, Object value, int condition,
			boolean caseSensitive) {
		// An empty value leaves value null, but the attribute is still built with its name and
		// codes. Filter.addAttribute instead drops such attributes completely.
		if (value != null && !"".equals(value)
				&& !(value instanceof Collection && ((Collection) value).size() == 0)) {

			Object valueMontado = value;
			if (oper == Filter.LIKE) {
				// As in Filter: "ana" with LIKE is stored as "%ana%".
				valueMontado = "%" + value + "%";
			}
			this.setValue(valueMontado);
		}
		this.setName(name);
		this.setCondition(condition);
		this.setOperator(oper);
		this.setCaseSensitive(caseSensitive);
	}

	private int condition;

	private String name;

	private int operator;

	private Object value;

	/**
	 * The caseSensitive to set.
	 */
	private boolean caseSensitive = true;

	public int getCondition() {
		return condition;
	}

	public String getName() {
		return name;
	}

	public int getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * @param condition
	 *            The condition to set.
	 */
	public void setCondition(int condition) {
		this.condition = condition;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param operator
	 *            The operator to set.
	 */
	public void setOperator(int operator) {
		this.operator = operator;
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
}
