/*
 * Servlet filter that wraps each request in a Hibernate session bound to ManagedSessionContext,
 * optionally sending the request through AuthFilter before the rest of the chain. init reads the
 * auth parameter and takes the SessionFactory from the Spring bean persistenceService. Without a
 * factory, doFilter only applies the auth choice. With one, it reuses a session stored under
 * databaseSession in the HTTP session or opens a new one, binds it, runs the chain, then unbinds
 * and closes it. On errors the bound session is unbound and closed before the exception
 * propagates.
 */
package br.gov.pb.mp.sistemabase.persistence.opensession;

import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.hibernate.StaleObjectStateException;
import org.hibernate.classic.Session;
import org.hibernate.context.ManagedSessionContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HibernateSessionConversationFilter implements Filter {

	private static Logger log = Logger.getLogger(HibernateSessionConversationFilter.class);

	private SessionFactory sessionFactory;
	/**
	 * Built in init with new, and its own init is not called here.
	 */
	private AuthFilter authFilter;
	
	//Caso TRUE - as requisições passam pelo AuthFilter
	//Caso FALSE - as requisições seguem direto pela cadeia de filtros
	private boolean authParam = true;

	
	public void init(FilterConfig filterConfig) throws ServletException {
		log.debug("Initializing filter...");

		log.debug("Obtaining SessionFactory from static HibernateUtil singleton");
		
		//Alterando o parâmetro
		String authParamStr = filterConfig.getInitParameter("auth");

		// A missing or blank value keeps the default true. Any value other than exactly "true"
		// turns auth off: "TRUE" and " true" both give false, because equals compares the
		// untrimmed string case-sensitively.
		if(authParamStr != null && !authParamStr.trim().equals("")){
			authParam = authParamStr.equals("true");
		}
		
		// getRequiredWebApplicationContext throws IllegalStateException when no Spring root
		// context is registered, so init fails in that case.
		PersistenceService persistenceService = getPersistenceService(filterConfig.getServletContext());
		if(persistenceService != null){
			sessionFactory = persistenceService.getSessionFactory();
		}
		authFilter = new AuthFilter();
	}

	public void doFilter(ServletRequest request,
			ServletResponse response,
			FilterChain chain)	throws IOException, ServletException {

		//Sem SessionFactory apenas segue a cadeia
		if(sessionFactory == null){
			if(authParam){
				authFilter.doFilter(request, response, chain);
			}else{
				chain.doFilter(request, response);
			}
			return;
		}
		
		Session								currentSession		= null;
		// getSession() creates an HTTP session if the request has none, so every request on the
		// database path gets one.
		HttpSession 						httpSession			= ((HttpServletRequest) request).getSession();
		org.hibernate.Session				disconnectedSession	= (org.hibernate.Session) httpSession.getAttribute("databaseSession");

		try{

			// Start a new conversation.
			if (disconnectedSession==null) {
				log.debug(">>> New conversation");
				
				currentSession = sessionFactory.openSession();
				// FlushMode.AUTO lets Hibernate flush pending changes before queries, so queries
				// see this session's own edits.
				currentSession.setFlushMode(FlushMode.AUTO);
				
			} 
			// Continue a conversation.
			else {
				log.debug("< Continuing conversation");

				currentSession = (Session) disconnectedSession;
			}

			// Bind the current Session, so all code that uses the SessionFactory can use it.
			log.debug("Binding the current Session");
			// Binding ties this session to the current thread for the factory, so code on this
			// thread that asks the factory for its current session gets it. The unbind below must
			// run on the same thread.
			ManagedSessionContext.bind(currentSession);
			
			// Turn on auto-commit on the session's connection.
			log.debug("Starting a database transaction");
			if(currentSession != null && currentSession.connection() != null){
				// With auto-commit on, each statement commits by itself. It is set again after the
				// chain, so the connection leaves the request in auto-commit mode even if the
				// chain switched it off.
				currentSession.connection().setAutoCommit(true);
			}
			
			// Perform the event.
			log.debug("Processing the event");
			if(authParam){
				authFilter.doFilter(request, response, chain);
			}else{
				chain.doFilter(request, response);
			}
			
			if(currentSession != null && currentSession.connection() != null){
				currentSession.connection().setAutoCommit(true);
			}
			
			// Unbind the current session.
			log.debug("Unbinding Session after processing");
			// unbind returns the session bound for this factory on this thread, which is the one
			// closed next.
			currentSession = ManagedSessionContext.unbind(sessionFactory);
			
			
			log.debug("Closing the Session");
			currentSession.close();
		} 
		catch (StaleObjectStateException staleEx) {
			log.error("This interceptor does not implement optimistic concurrency control!");
			log.error("Your application will not work until you add compensation actions!");
			// Closes the bound session but, unlike the generic handler below, leaves the
			// databaseSession attribute in place.
			ManagedSessionContext.unbind(sessionFactory).close();
			throw staleEx;
		} 
		catch (Throwable ex) {
			log.error(ex);
			try {
				// getCurrentSession() reaches the session still bound above, so any active
				// transaction started during the request is rolled back.
				if (sessionFactory.getCurrentSession().getTransaction().isActive()){
					log.debug("Trying to rollback database transaction after exception");
					sessionFactory.getCurrentSession().getTransaction().rollback();
				}
			} catch (Throwable rbEx) {
				log.error("Could not rollback transaction after exception!", rbEx);
			} finally {
				// Cleanup context's session as good as possible.
				log.error("Cleanup after exception!");
				// Unbind the current session
				log.debug("Unbinding Session after exception");
				currentSession = ManagedSessionContext.unbind(sessionFactory);
				log.debug("Closing Session after exception");
				if (currentSession != null) {
					currentSession.close();
				}
				// Remove the Session from the user's HttpSession
				log.debug("Removing Session from HttpSession");								
				// Clearing the attribute makes the next request open a new session instead of
				// reusing the failed one.
				httpSession.setAttribute("databaseSession", null);
			}

			// Rethrow the exception
			throw new ServletException(ex);
		}
	}

	public void destroy() {}
	
	private PersistenceService getPersistenceService(ServletContext servletContext) {
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
        return wac.getBean("persistenceService", PersistenceService.class);
    }

}
