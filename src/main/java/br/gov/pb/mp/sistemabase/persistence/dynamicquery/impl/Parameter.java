package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Parameter Class.
 * 
 * A Parameter is something that is used to valorize the Query Place Holders.
 * 
 * The value of a parameter can be obtainted from an expression, and the type 
 * of the parameter are specified within Parameter entities. 
 * 
 */
public class Parameter {

	protected static final Log logger = LogFactory.getLog(Parameter.class);

	private String name;
	private Object value;
	private Object type;
	private String condition;
	
	/**
	 * Basic Constructor.
	 */
	public Parameter() {}
	
	/**
	 * Specific Constructor.
	 */
	public Parameter( String name, Object value, Object type )
	{
		this.name = name;
		setValue( value );
		this.type = type;
	}
	
	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(Object value) {
		// Entities are stored by their id, so the query binds the key, not the object.
		if(value instanceof AbstractEntity)
			this.value = ((AbstractEntity)value).getId();
		else
			this.value = value;		
	}
	
	/**
	 *
	 * Set the type of this parameter.
	 *  
	 */
	public void setType( Object value )
	{
		type = value;
	}

	/**
	 *
	 * Get the type of this parameter. 
	 *  
	 */
	public Object getType()
	{
		return type;
	}

	/**
	 *
	 * Get the name of the Parameter.
	 *  
	 */
	public String getName()
	{
		return name;
	}

	/**
	 *
	 * Set the name of the Parameter.
	 *  
	 */
	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * @return Returns the condition.
	 */
	public String getCondition()
	{
		return condition;
	}

	/**
	 * @param condition The condition to set.
	 */
	public void setCondition( String condition )
	{
		this.condition = condition;
	}
	
	public boolean isNamed()
	{
		return name != null;
	}

	/**
	 * Two parameters are equal by name when the argument has a name, and by value otherwise.
	 * hashCode follows the same choice.
	 */
	public boolean equals(Object obj)
	{
		boolean result = false;
		
		if(obj instanceof Parameter){
			Parameter comp = (Parameter)obj;
			
			if(comp.getName() != null)
				result = comp.getName().equals(getName());
			else
				result = comp.getValue().equals(getValue());
		}
		return result;
	}
	
	public int hashCode()
	{
		return (getName() != null? getName().hashCode() : getValue().hashCode()) - 100;
	}
	
	/**
	 * @param contextClause
	 */
	boolean evaluate( ContextClause contextClause )
	{
		boolean result = true;
		Object value = null;
		boolean condResult = true;
		
		//Testa se tem condição e avalia.
		if(getCondition()!=null){
			Object aval = ContextHelper.evaluate(contextClause.getContext(), getCondition());
			
			if(logger.isDebugEnabled())
				logger.debug("Evaluating parameter condition '"+getCondition()+"' to '"+aval+"'");
				
			if(aval!= null){
				if(aval instanceof Boolean)
					condResult = ((Boolean)aval).booleanValue();
				else if(aval instanceof String)
					condResult = !"".equals(((String)aval).trim());
				else if(aval instanceof Collection)
					condResult = (((Collection)aval).size() > 0);
			}else
				condResult = false;
		}
		
		//Testa se o valor existe.
		if( getValue() != null )
		{	
			//Avalia a expressão de valor.
			if(condResult){
				// The stored value is an expression string evaluated in the context. It is
				// evaluated only when the condition holds.
				value = ContextHelper.evaluate(contextClause.getContext(), getValue().toString());		
				
				if(logger.isDebugEnabled()){
					logger.debug("Evaluating parameter '"+getValue()+"' to '"+value+"'");
					logger.debug("Using class: "+((value!=null)?value.getClass():null));
				}
			}
		}else
			if(logger.isDebugEnabled())
				logger.debug("Parameter '"+getName()+"' is NULL!");
		
		if( value != null )
		{
				// A new Parameter is added so this template stays unchanged. An entity result is
				// turned into its id by setValue.
				contextClause.addParameter(new Parameter( getName(), value, getType()));
		}else
		{
			// A null value fails the whole clause and clears every parameter it has collected, not
			// just this one.
			result = false;
			contextClause.clearParametes();
		}
		
		return result;
	}

	public String toString()
	{
		return "[name="+getName()+",value="+getValue()+",condition="+getCondition()+"]";
	}

	/**
	 * Only non-null fields overwrite the target. The name is never copied.
	 */
	public void copyTo(Parameter parameter)
	{
		if(logger.isDebugEnabled())
			logger.debug("copyTo: Coping Parameter: "+this+" to: "+parameter);
		
		if(getValue()!=null)
			parameter.setValue(getValue());
		
		if(getType()!=null)
			parameter.setType(getType());
		
		if(getCondition()!=null)
			parameter.setCondition(getCondition());
	}
}
