/*
 * Fills in missing entity objects along a JSF value-expression path so later bindings on that path
 * find an object. inicializa evaluates the expression through the given JSFTagValue. If it
 * resolves, the named property gets a new instance of its entity type. If not, the last segment is
 * split off and the parent path is handled first, recursively.
 */
package br.gov.pb.mp.sistemabase.view;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.util.reflection.Bean;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import org.springframework.core.GenericTypeResolver;

public class JSFTagValueExpression {

	public static void inicializa(String exp, JSFTagValue jsfTag, String prop) {
		Object expObject = jsfTag.getValue(exp);

		if(expObject != null) {
			if(prop != null) {
				Method method = Bean.getMethodByName(expObject.getClass(), Bean.getMethodGetterName(prop));
				if(method == null)
					return;
				// Generics are resolved against the runtime class, so a getter returning a type
				// variable yields the concrete class.
				Class returnType = GenericTypeResolver.resolveReturnType(method, expObject.getClass());
				if(AbstractEntity.class.isAssignableFrom(returnType)){
					Object newInstance = null;
					try {
						newInstance = returnType.newInstance();
					} catch (Exception e) {
					}


						System.out.println("Instanciando classe " + returnType.getSimpleName() + ". Path: " + exp + ".");
						Bean.setProperty(expObject, prop, newInstance);
				}
			}
		} else {

			exp = exp.replaceAll("#\\{", "");
			exp = exp.replaceAll("\\}", "");

			String[] split = null;
			if(exp.contains("bean[property]")) {
				split = new String[] { "bean", "property" };
			} else {
				split = exp.split("\\.");
			}

			// A single-segment path has no parent to initialize.
			if(split == null || split.length == 0 || split.length == 1) {
				return;
			}

			List<String> asList = Arrays.asList(split);

			LinkedList<String> l = new LinkedList<String>();
			l.addAll(asList);

			String property = l.removeLast();

			String join = join(l, ".");

			// For #{a.b.c}, property is c and #{a.b} is handled with prop c; if a.b is also null,
			// that call first sets a.b through #{a}.
			inicializa("#{" + join + "}", jsfTag, property);

			// Once the parent exists, the pending property is retried on it; top-level calls pass
			// a null prop and stop here.
			if(prop != null && jsfTag.getValue("#{" + exp + "}") != null) {
				inicializa("#{" + exp + "}", jsfTag, prop);
			}
		}
	}

	private static String join(List<String> classesList, String delimitador) {
		return join(classesList.toArray(new String[0]), delimitador);
	}

	private static String join(String[] list, String delimitador) {
		if (list.length == 0) {
			return null;
		}

		StringBuilder out = new StringBuilder();
		out.append(list[0]);

		for (int x = 1; x < list.length; x++) {
			out.append(delimitador).append(list[x]);
		}

		return out.toString();
	}
}
