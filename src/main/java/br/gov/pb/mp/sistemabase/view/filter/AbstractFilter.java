/*
 * Servlet filter base that by default passes each request straight down the chain, with empty init
 * and destroy, and gives subclasses two helpers: one that cuts the query part off a URI and one
 * that marks the session and forwards to a page such as the home, login or token views.
 */
package br.gov.pb.mp.sistemabase.view.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractFilter implements Filter {

    protected static final String HOME = "/pages/home.jsf";
    protected static final String LOGIN = "/pages/login.jsf";
    protected static final String TOKEN = "/pages/token.jsf";

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        chain.doFilter(request, response);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    protected String getURL(HttpServletRequest req) {
        String url = req.getRequestURI();
        // Keeps only the text before the first '?', so /app/pages/home.jsf?x=1 gives
        // /app/pages/home.jsf.
        int interrogacao = url.indexOf('?');

        if (interrogacao != -1) {
            url = url.split("\\?")[0];
        }

        return url;
    }

    protected void goToPage(HttpServletRequest request, ServletResponse response, String page) throws ServletException, IOException {
        // The keepConversation attribute is set before the server-side forward, so the browser
        // address does not change.
        request.getSession().setAttribute("keepConversation", "keepConversation");
        RequestDispatcher dispatcher = request.getRequestDispatcher(page);
        dispatcher.forward(request, response);
    }

}
