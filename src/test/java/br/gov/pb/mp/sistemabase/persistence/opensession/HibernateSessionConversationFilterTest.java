/*
 * Tests HibernateSessionConversationFilter wired to a PersistenceService through a Spring web
 * context stored in the mock servlet context. The auth init parameter turns the AuthFilter checks
 * on or off. The cases cover a Hibernate session bound only while the chain runs, unbinding after
 * an exception, the auth forward, and a service without Hibernate configuration that just passes
 * the request on.
 */
package br.gov.pb.mp.sistemabase.persistence.opensession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.context.ManagedSessionContext;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

@SuppressWarnings("rawtypes")
public class HibernateSessionConversationFilterTest {

	private PersistenceService service;

	@After
	public void tearDown() {
		// The null check covers the test whose service has no session factory.
		if (service.getSessionFactory() != null) {
			service.getSessionFactory().close();
		}
	}

	private HibernateSessionConversationFilter filtro(PersistenceService persistenceService, String auth) throws ServletException {
		// Kept in the field so tearDown and the assertions use the same instance the filter was
		// given.
		service = persistenceService;
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext spring = new GenericWebApplicationContext(servletContext);
		// The service becomes the persistenceService bean of a root web application context
		// attached to the servlet context before init runs.
		spring.registerBean("persistenceService", PersistenceService.class, () -> persistenceService);
		spring.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		MockFilterConfig config = new MockFilterConfig(servletContext);
		config.addInitParameter("auth", auth);
		HibernateSessionConversationFilter filtro = new HibernateSessionConversationFilter();
		filtro.init(config);
		return filtro;
	}

	private static MockHttpServletRequest requisicao(String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		return request;
	}

	@Test
	public void requisicaoComSessaoDoHibernate() throws Exception {
		HibernateSessionConversationFilter filtro = filtro(new PersistenceService(), "false");
		// A one-element array lets the anonymous chain hand the session out, since it can only
		// capture effectively final locals.
		final Session[] sessao = new Session[1];
		filtro.doFilter(requisicao("/pages/home.jsf"), new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
				// Inside the chain a session is bound to the factory and open.
				assertTrue(ManagedSessionContext.hasBind(service.getSessionFactory()));
				sessao[0] = service.getSession();
				assertTrue(sessao[0].isOpen());
			}
		});
		// Once doFilter returns the session is unbound and closed.
		assertFalse(ManagedSessionContext.hasBind(service.getSessionFactory()));
		assertFalse(sessao[0].isOpen());
		try {
			// An exception from the chain reaches the caller unchanged, and the session is still
			// unbound afterwards.
			filtro.doFilter(requisicao("/pages/home.jsf"), new MockHttpServletResponse(), (req, res) -> {
				throw new StaleObjectStateException("Produto", 1L);
			});
			fail();
		} catch (StaleObjectStateException e) {
			assertFalse(ManagedSessionContext.hasBind(service.getSessionFactory()));
		}
	}

	@Test
	public void comAuthARequisicaoPassaPeloAuthFilter() throws Exception {
		HibernateSessionConversationFilter filtro = filtro(new PersistenceService(), "true");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		// With auth true a request without a logon is forwarded to login, the chain is never
		// called and no session stays bound.
		filtro.doFilter(requisicao("/pages/home.jsf"), response, chain);
		assertEquals("/pages/login.jsf", response.getForwardedUrl());
		assertNull(chain.getRequest());
		assertFalse(ManagedSessionContext.hasBind(service.getSessionFactory()));
	}

	@Test
	public void semHibernateCfgApenasSegue() throws Exception {
		// This service has no session factory, so the filter only forwards the request to the
		// chain.
		HibernateSessionConversationFilter filtro = filtro(new PersistenceService(null, new AnnotationConfiguration()), "false");
		MockHttpServletRequest request = requisicao("/pages/home.jsf");
		MockFilterChain chain = new MockFilterChain();
		filtro.doFilter(request, new MockHttpServletResponse(), chain);
		assertSame(request, chain.getRequest());
		assertNull(service.getSessionFactory());
	}
}
