/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.string;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;

/**
 * Funções de texto.
 */
public class StringUtils {

	private static final List<String> CONECTIVOS = Arrays.asList("da", "de", "do", "das", "dos", "e");

	/**
	 * Converte para Long um número ou um texto numérico; outro valor resulta em null.
	 */
	public static Long getLong(Object valor) {
		if (valor instanceof Number) {
			return ((Number) valor).longValue();
		}
		if (valor == null || valor.toString().trim().equals("")) {
			return null;
		}
		try {
			return Long.valueOf(valor.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String firstUpper(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	public static String firstLower(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

	/**
	 * Primeira letra de cada palavra em maiúscula, exceto os conectivos (da, de, do, das, dos, e).
	 */
	public static String capitalize(String frase) {
		return capitalize(frase, CONECTIVOS);
	}

	/**
	 * Primeira letra de cada palavra em maiúscula e as demais em minúscula; as palavras da lista
	 * de exceções ficam em minúscula, salvo a primeira da frase.
	 */
	public static String capitalize(String frase, List<String> exceptions) {
		if (frase == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String[] palavras = frase.trim().toLowerCase().split("\\s+");
		for (int i = 0; i < palavras.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			boolean excecao = i > 0 && exceptions != null && exceptions.contains(palavras[i]);
			sb.append(excecao ? palavras[i] : firstUpper(palavras[i]));
		}
		return sb.toString();
	}

	public static String retiraAcentos(String str) {
		if (str == null) {
			return null;
		}
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * Mantém apenas letras e números, sem acentos.
	 */
	public static String retiraSimbolos(String str) {
		if (str == null) {
			return null;
		}
		return retiraAcentos(str).replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * Completa o texto com zeros à esquerda até o tamanho.
	 */
	public static String fillLeft(String str, Integer tamanho) {
		if (str == null || tamanho == null) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = str.length(); i < tamanho; i++) {
			sb.append('0');
		}
		return sb.append(str).toString();
	}

	private static String[] partes(String str) {
		return str.trim().split("\\s+");
	}

	public static String firstPart(String str) {
		if (str == null) {
			return null;
		}
		return partes(str)[0];
	}

	public static String lastPart(String str) {
		if (str == null) {
			return null;
		}
		String[] partes = partes(str);
		return partes[partes.length - 1];
	}

	public static String firstAndLastPart(String str) {
		if (str == null) {
			return null;
		}
		String[] partes = partes(str);
		return partes.length == 1 ? partes[0] : partes[0] + " " + partes[partes.length - 1];
	}

	public static String firstLetter(String str) {
		if (str == null || str.trim().isEmpty()) {
			return str;
		}
		return str.trim().substring(0, 1);
	}

	/**
	 * Retira as marcas HTML do texto.
	 */
	public static String limpaHTML(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("<[^>]*>", "");
	}
}
