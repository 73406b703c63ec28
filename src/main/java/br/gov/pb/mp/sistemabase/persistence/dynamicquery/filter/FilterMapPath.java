package br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathException;

/**
 * Classe utilitária para montagem de um filtro utilizando expressões JXPath.
 * 
 */
public class FilterMapPath {

	/**
	 * Null after the no-argument constructor; call setFilter before using add(path) or addPath.
	 */
	private JXPathContext pathContext;
	private Map mapFilter;

	/**
	 * Construtor que recebe o objeto utilizado como filtro
	 * 
	 * @param value
	 *            objeto de onde os parâmetros são obtidos
	 */
	public FilterMapPath(Object value) {
		pathContext = JXPathContext.newContext(value);
		// LinkedHashMap keeps parameters in the order they were added.
		mapFilter = new LinkedHashMap();
	}

	/**
	 * Construtor padrão
	 */
	public FilterMapPath() {
		mapFilter = new LinkedHashMap();
	}

	/**
	 * Adiciona um item no mapa de filtros
	 * 
	 * @param path
	 */
	public void add(String path) {
		addPath(path, path);
	}

	/**
	 * Adiciona um item no mapa de filtros, também pode-se informar o nome
	 * diferente do path em si
	 * 
	 * @param pathName
	 * @param path
	 */
	public void addPath(String pathName, String path) {
		try {
			// Dots become XPath steps: "pessoa.nome" is read as "pessoa/nome" and stored under the
			// key "pessoa_nome".
			Object value = pathContext.getValue(convertXPath(path));
			value = resolveValue(value);
			if (value != null) {
				mapFilter.put(convertPathParam(pathName), value);
			}
		} catch (JXPathException jxe) {
			// apenas para garantir
		}
	}

	/**
	 * Utilizado para adicionar atributo diretamente no mapa
	 * 
	 * @param attribute
	 * @param value
	 */
	public void add(String attribute, String value) {
		addValue(attribute, value);
	}

	/**
	 * Utilizado para adicionar atributo diretamente no mapa
	 * 
	 * @param attribute
	 * @param value
	 */
	public void addValue(String attribute, Object value) {
		value = resolveValue(value);
		if (value != null) {
			attribute = attribute.replaceAll("\\.", "_");
			mapFilter.put(attribute, value);
		}
	}

	/**
	 * Utilizado para adicionar atributo diretamente no mapa
	 * 
	 * @param attribute
	 * @param value
	 */
	public void add(String attribute, Object value) {
		value = resolveValue(value);
		if (value != null) {
			mapFilter.put(convertPathParam(attribute), value);
		}
	}

	/**
	 * Resolve os corners case relativos a objetos a serem utilizados no filtro
	 * que podem ser nulos
	 * 
	 * @param value
	 *            valor a ser resolvido
	 * @return valor resolvido
	 */
	public Object resolveValue(Object value) {
		// Null, "" and anything whose text is "0" count as absent. That includes Integer 0 and
		// Long 0, so a zero id is never used as a filter value.
		if (value != null && !"".equals(value.toString()) && !"0".equals(value.toString())) {
			if (value instanceof AbstractEntity) {
				// An entity is replaced by its id. The id itself is not re-checked for null or
				// zero.
				value = ((AbstractEntity) value).getId();
			}
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * Converte o XPath informado para nome de parâmetros válidos
	 * 
	 * @param path
	 * @return nome do parâmetro
	 */
	public String convertPathParam(String path) {
		return path.replaceAll("\\.", "_");
	}

	/**
	 * Converte o nome informado no formato de atributo, para um nome válido de
	 * XPath
	 * 
	 * @param path
	 * @return XPath
	 */
	public String convertXPath(String path) {
		return path.replaceAll("\\.", "/");
	}

	/**
	 * Obtém o mapa de filtro montado
	 * 
	 * @return mapa com filtro
	 */
	public Map getMapFilter() {
		return mapFilter;
	}

	/**
	 * Obtem um parametro através do nome
	 * 
	 * @param name
	 *            nome do parâmetro
	 * @return parametro
	 */
	public Object get(String name) {
		return mapFilter.get(name);
	}

	/**
	 * Define o novo objeto de filtro
	 * 
	 * @param value
	 */
	public void setFilter(Object value) {
		pathContext = JXPathContext.newContext(value);
	}

}
