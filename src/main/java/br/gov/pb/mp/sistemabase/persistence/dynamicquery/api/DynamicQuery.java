package br.gov.pb.mp.sistemabase.persistence.dynamicquery.api;

/**
 * Interface para acessar uma SQL Statement específica juntamente com seus parâmetros.
 */
public interface DynamicQuery 
{
	/**
	 * Genérico.
	 * @return Código do SQL.
	 */
	public String getStatement ();
	
	/**
	 * Genérico.
	 * @return Nomes dos parâmetros.
	 */
	public String [] getParameterNames ();
	
	/**
	 * Genérico.
	 * @return Valores dos parâmetros.
	 */
	public Object [] getParameterValues ();
}
