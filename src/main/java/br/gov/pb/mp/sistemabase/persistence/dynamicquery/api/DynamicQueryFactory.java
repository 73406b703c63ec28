package br.gov.pb.mp.sistemabase.persistence.dynamicquery.api;

/**
 * Fábrica de objetos do tipo DynamicQuery.
 */
public interface DynamicQueryFactory 
{
	/**
	 * Retorna um objeto contendo o statement SQL e seus parâmetros.
	 * @param xmlFileName Localização do arquivo XML.
	 * @param criterio Ocorrência no arquivo xml.
	 * @return Um objeto SQL dinâmico.
	 */
	public DynamicQuery createDynamicQuery (String xmlFileName, Object criterio);
}
