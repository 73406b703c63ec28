/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.regex;

import java.util.regex.Pattern;

/**
 * Compara um texto com um padrão em que * é qualquer sequência e ? é um caractere.
 */
public class WildcardRegex {

	public static boolean matches(String pattern, String text) {
		StringBuilder regex = new StringBuilder();
		for (String parte : pattern.split("(?=[*?])|(?<=[*?])")) {
			if (parte.equals("*")) {
				regex.append(".*");
			} else if (parte.equals("?")) {
				regex.append('.');
			} else if (!parte.isEmpty()) {
				regex.append(Pattern.quote(parte));
			}
		}
		return Pattern.matches(regex.toString(), text);
	}
}
