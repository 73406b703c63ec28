/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.web.http;

import javax.servlet.http.HttpServletRequest;

/**
 * Funções sobre a requisição HTTP.
 */
public class RequestUtil {

	/**
	 * @return o IP do cliente: o primeiro de X-Forwarded-For, senão o endereço remoto
	 */
	public static String getIP(HttpServletRequest request) {
		String encaminhado = request.getHeader("X-Forwarded-For");
		if (encaminhado != null && !encaminhado.trim().isEmpty()) {
			return encaminhado.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
