/*
 * Tests AuthFilter with Spring mock requests under context path /app. filtra builds a request for
 * a path, puts an optional logon in the session and an optional token parameter, runs the filter,
 * and keeps the response and chain. A request that passes reaches the chain unchanged and is not
 * forwarded. A blocked request never reaches the chain and is forwarded to a page.
 */
package br.gov.pb.mp.sistemabase.persistence.opensession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.impl.ControleAcessoWSAcessoServiceImpl;

import java.net.URI;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthFilterTest {

	private final AuthFilter filtro = new AuthFilter();

	private MockHttpServletResponse response;

	private MockFilterChain chain;

	private MockHttpServletRequest filtra(String metodo, String caminho, ILogon logon, String token) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(metodo, "/app" + caminho);
		request.setContextPath("/app");
		// The servlet path is normalized the way a container would present it, so
		// /public/../pages/home.jsf arrives as /pages/home.jsf.
		request.setServletPath(URI.create(caminho).normalize().getPath());
		if (logon != null) {
			request.getSession().setAttribute("logon", logon);
		}
		if (token != null) {
			request.addParameter("token", token);
		}
		response = new MockHttpServletResponse();
		chain = new MockFilterChain();
		filtro.doFilter(request, response, chain);
		return request;
	}

	/**
	 * Passing means the chain received this same request and no forward was issued.
	 */
	private void assertPassou(MockHttpServletRequest request) {
		assertSame(request, chain.getRequest());
		assertNull(response.getForwardedUrl());
	}

	private void assertEncaminhado(String pagina) {
		assertNull(chain.getRequest());
		assertEquals(pagina, response.getForwardedUrl());
	}

	/**
	 * Builds a real logged-in logon through the access service for maria/segredo.
	 */
	private static ILogon logado() throws Exception {
		Usuario usuario = new Usuario();
		usuario.setLogin("maria");
		usuario.setPassword("segredo");
		return new ControleAcessoWSAcessoServiceImpl().autenticar(usuario);
	}

	@Test
	public void paginaProtegidaPedeLogin() throws Exception {
		// Without a logon the protected page forwards to the login page; with one it passes.
		filtra("GET", "/pages/home.jsf", null, null);
		assertEncaminhado("/pages/login.jsf");
		assertPassou(filtra("GET", "/pages/home.jsf", logado(), null));
		// The normalized path is a protected page, so the public prefix in the raw URI does not
		// let it through.
		filtra("GET", "/public/../pages/home.jsf", null, null);
		assertEncaminhado("/pages/login.jsf");
	}

	@Test
	public void caminhosLivres() throws Exception {
		// Public files, a4j and JSF resources, and the login and token pages pass without any
		// logon.
		for (String caminho : new String[] { "/public/site.css", "/a4j/g/3_3_3.Final/script.js",
				"/javax.faces.resource/jsf.js", "/pages/login.jsf", "/pages/token.jsf" }) {
			assertPassou(filtra("GET", caminho, null, null));
		}
	}

	@Test
	public void logonNaoLogado() throws Exception {
		// A logon in the session that reports isLogged false is treated like no logon at all.
		ILogon naoLogado = new ILogon() {
			public void logout() {
			}

			public boolean isLogged() {
				return false;
			}

			public Usuario getUsuarioLogado() {
				return null;
			}

			public boolean hasAuth(String serviceName) {
				return false;
			}

			public Object getUsuarioPersistente() {
				return null;
			}

			public void setUsuarioPersistente(Object usuarioPersistente) {
			}
		};
		filtra("POST", "/pages/cadastro.jsf", naoLogado, null);
		assertEncaminhado("/pages/login.jsf");
	}

	@Test
	public void tokenReiniciaASessao() throws Exception {
		// A token on GET discards the session's logon, sets keepConversation and forwards to
		// login.
		MockHttpServletRequest get = filtra("GET", "/pages/home.jsf", logado(), "abc");
		assertEncaminhado("/pages/login.jsf");
		assertNull(get.getSession().getAttribute("logon"));
		assertEquals("keepConversation", get.getSession().getAttribute("keepConversation"));
		// The same token on POST forwards to the token page instead.
		filtra("POST", "/pages/home.jsf", logado(), "abc");
		assertEncaminhado("/pages/token.jsf");
	}
}
