/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.reflection;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acesso por reflexão às propriedades (JavaBeans) e métodos de um objeto. Os nomes de
 * propriedades aceitam caminhos com ponto: "categoria.nome".
 */
public class Bean {

	public static Map<String, Object> getPropertiesMap(Object obj) {
		return getPropertiesMap(obj, new Class[] {});
	}

	/**
	 * @return as propriedades legíveis do objeto (com "class"), menos as marcadas, no campo ou no
	 *         getter, com uma das anotações; null para um objeto nulo
	 */
	public static Map<String, Object> getPropertiesMap(Object obj, Class[] annotationsToIgnore) {
		if (obj == null) {
			return null;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (PropertyDescriptor pd : descritores(obj.getClass())) {
			Method getter = pd.getReadMethod();
			if (getter == null || anotado(obj.getClass(), pd.getName(), getter, annotationsToIgnore)) {
				continue;
			}
			map.put(pd.getName(), invoca(obj, getter));
		}
		return map;
	}

	private static boolean anotado(Class clazz, String nome, Method getter, Class[] anotacoes) {
		Field field = getField(clazz, nome);
		for (Class anotacao : anotacoes) {
			if (getter.isAnnotationPresent(anotacao) || field != null && field.isAnnotationPresent(anotacao)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true se todas as propriedades de leitura e escrita do objeto são nulas
	 */
	public static boolean hasOnlyNullProperties(Object obj) {
		for (PropertyDescriptor pd : descritores(obj.getClass())) {
			if (pd.getReadMethod() != null && pd.getWriteMethod() != null && invoca(obj, pd.getReadMethod()) != null) {
				return false;
			}
		}
		return true;
	}

	public static void setProperty(Object obj, String name, Object value) {
		setProperty(obj, name, value, null);
	}

	/**
	 * Atribui a propriedade, criando os objetos intermediários nulos do caminho; um texto é
	 * convertido para o tipo da propriedade.
	 * 
	 * @param clazz tipo do valor, usado para escolher o setter; pode ser nulo
	 */
	public static void setProperty(Object obj, String name, Object value, Class clazz) {
		int ponto = name.indexOf('.');
		if (ponto != -1) {
			String primeiro = name.substring(0, ponto);
			Object filho = getProperty(obj, primeiro);
			if (filho == null) {
				filho = newInstance(descritor(obj.getClass(), primeiro).getPropertyType());
				setProperty(obj, primeiro, filho);
			}
			setProperty(filho, name.substring(ponto + 1), value, clazz);
			return;
		}
		Method setter = null;
		for (Method m : obj.getClass().getMethods()) {
			if (m.getName().equals(getMethodSetterName(name)) && m.getParameterTypes().length == 1
					&& (setter == null || clazz != null && m.getParameterTypes()[0].isAssignableFrom(clazz))) {
				setter = m;
			}
		}
		if (setter == null) {
			throw new ReflectionException(null, "Propriedade sem setter: " + name);
		}
		invoca(obj, setter, converte(value, setter.getParameterTypes()[0]));
	}

	private static Object converte(Object value, Class tipo) {
		if (!(value instanceof String) || tipo == String.class || tipo == Object.class) {
			return value;
		}
		String texto = ((String) value).trim();
		if (texto.isEmpty()) {
			return null;
		}
		if (tipo == Long.class || tipo == long.class) {
			return Long.valueOf(texto);
		} else if (tipo == Integer.class || tipo == int.class) {
			return Integer.valueOf(texto);
		} else if (tipo == Double.class || tipo == double.class) {
			return Double.valueOf(texto.replace(',', '.'));
		} else if (tipo == BigDecimal.class) {
			return new BigDecimal(texto.replace(',', '.'));
		} else if (tipo == Boolean.class || tipo == boolean.class) {
			return Boolean.valueOf(texto);
		}
		return value;
	}

	public static Package getPackage(Class clazz) {
		return clazz.getPackage();
	}

	/**
	 * @return o primeiro método público com o nome, ou null
	 */
	public static Method getMethodByName(Class clazz, String name) {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	public static String getMethodGetterName(String property) {
		return "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}

	public static String getMethodSetterName(String property) {
		return "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}

	/**
	 * @return o campo declarado na classe ou numa superclasse, ou null
	 */
	public static Field getField(Class clazz, String name) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * @return o valor da propriedade, em texto; vazio se nulo
	 */
	public static String objExpression(Object obj, String expression) {
		Object valor = getProperty(obj, expression);
		return valor == null ? "" : valor.toString();
	}

	/**
	 * @return o valor da propriedade, em texto; ReflectionException se ela não existe
	 */
	public static String property(Object obj, String name) {
		Object valor = getProperty(obj, name);
		return valor == null ? null : valor.toString();
	}

	/**
	 * @return o valor da propriedade, em texto; vazio se ela é nula ou não existe
	 */
	public static String propertyIgnoreNull(Object obj, String name) {
		try {
			Object valor = getProperty(obj, name);
			return valor == null ? "" : valor.toString();
		} catch (ReflectionException e) {
			return "";
		}
	}

	/**
	 * @return o valor da propriedade; null se um objeto do caminho é nulo
	 */
	public static Object getProperty(Object obj, String name) {
		Object atual = obj;
		for (String parte : name.split("\\.")) {
			if (atual == null) {
				return null;
			}
			Method getter = descritor(atual.getClass(), parte).getReadMethod();
			if (getter == null) {
				throw new ReflectionException(null, "Propriedade sem getter: " + parte);
			}
			atual = invoca(atual, getter);
		}
		return atual;
	}

	/**
	 * Chama o método público de mesmo nome e número de parâmetros.
	 */
	public static Object call(Object obj, String method, Object[] params) {
		for (Method m : obj.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == params.length) {
				return invoca(obj, m, params);
			}
		}
		throw new ReflectionException(null, "Método não encontrado: " + method);
	}

	public static Object newInstance(Class clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ReflectionException(e, "Não foi possível instanciar " + clazz.getName());
		}
	}

	/**
	 * @return novas instâncias da classe com apenas as propriedades permitidas copiadas de cada
	 *         objeto da lista
	 */
	public static List copyPropertiesList(Class clazz, List list, List<String> allowedProperties) {
		List copia = new ArrayList();
		for (Object obj : list) {
			Object novo = newInstance(clazz);
			for (String prop : allowedProperties) {
				setProperty(novo, prop, getProperty(obj, prop));
			}
			copia.add(novo);
		}
		return copia;
	}

	private static PropertyDescriptor[] descritores(Class clazz) {
		try {
			return Introspector.getBeanInfo(clazz).getPropertyDescriptors();
		} catch (Exception e) {
			throw new ReflectionException(e, "Falha ao ler as propriedades de " + clazz.getName());
		}
	}

	private static PropertyDescriptor descritor(Class clazz, String name) {
		for (PropertyDescriptor pd : descritores(clazz)) {
			if (pd.getName().equals(name)) {
				return pd;
			}
		}
		throw new ReflectionException(null, "Propriedade não encontrada: " + name + " em " + clazz.getName());
	}

	private static Object invoca(Object obj, Method m, Object... args) {
		try {
			m.setAccessible(true);
			return m.invoke(obj, args);
		} catch (Exception e) {
			throw new ReflectionException(e, "Falha ao chamar " + m.getName());
		}
	}
}
