/*
 * Servlet filter that lets a request continue only if its path is public, its URL ends with the
 * TOKEN or LOGIN target, or the HTTP session holds a logged-in logon. Otherwise it sends the user
 * to LOGIN through goToPage. A request carrying a token parameter ends the current session first.
 */
package br.gov.pb.mp.sistemabase.persistence.opensession;

import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.view.filter.AbstractFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class AuthFilter extends AbstractFilter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req =  (HttpServletRequest) request;
		String url = super.getURL(req);
		// Rebuilds the path the container matched, e.g. servlet path /public plus path info
		// /img/a.png gives /public/img/a.png. A null path info adds nothing.
		String requestDispatcherPath = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
		
		if ((requestDispatcherPath.startsWith("/public/")) || (requestDispatcherPath.startsWith("/a4j/")) || (requestDispatcherPath.startsWith("/javax.faces.resource/"))) {
			super.doFilter(request, response, chain);
		} else {
			
			if (url.endsWith(TOKEN) || url.endsWith(LOGIN)){ 
				super.doFilter(request, response, chain);
			}else{
				ILogon autorizacao = (ILogon) req.getSession().getAttribute("logon");
				
				// Checked before the logon test, so even a logged-in user who sends token loses
				// the session. GET requests go to LOGIN, and any other method goes to TOKEN.
				if(req.getParameter("token") != null){
					//Invalidando a Sessão
					req.getSession().invalidate();
					
					if (req.getMethod().equals("GET")){
						goToPage(req, response, LOGIN);
					}else{
						goToPage(req, response, TOKEN);
					}
					
					return;
				}
				
				if(autorizacao != null && autorizacao.isLogged()){//significa que o logon deste nó esta logado e não esta iniciando uma sessao
					super.doFilter(request, response, chain);
					return;
				} else{
					goToPage(req, response, LOGIN);
					return;
				}	
			}
		}
	}
}
