/*
 * Serves static files over GET. The servlet path plus path info names the resource, looked up
 * first in the web application's filesystem and then on the class path. Requests ending in .class
 * get 403 and unknown resources 404. Found content is streamed back with a MIME type from the
 * servlet context and an Expires header one hour ahead.
 */
package br.gov.pb.mp.sistemabase.view.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ResourceServlet extends HttpServlet {

    private static final long serialVersionUID = 8789798178914758475L;
    private static Logger log = Logger.getLogger(ResourceServlet.class);

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String pathInfo = request.getPathInfo();
        // Path info is null when the mapping covers the whole path, so it counts as empty; servlet
        // path /resources with path info /css/site.css gives /resources/css/site.css.
        final String path = request.getServletPath() + (pathInfo == null ? "" : pathInfo);

        /*
         * Block class-file requests
         */
        if (path.endsWith(".class")) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, path + " denied");
            return;
        }

        String resourcePath = path;

        if (resourcePath == null) {
            resourcePath = request.getRequestURI().substring(request.getContextPath().length());
        }

        URL resource = this.getResourceFromFilesystem(request, resourcePath);

        if (resource == null) {
            resource = getResourceFromClasspath(resourcePath);
        }
        if (resource == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        request.getDateHeader("If-Modified-Since");

        String mimeType = getServletContext().getMimeType(resourcePath);

        response.setContentType(mimeType);

        long now = System.currentTimeMillis();

        // 1 * 60 * 60 * 1000 is 3,600,000 ms, so clients may cache the response for one hour.
        response.setDateHeader("Expires", now + (1 * 60 * 60 * 1000));

        ServletOutputStream resOut = response.getOutputStream();
        InputStream resStream = resource.openStream();
        OutputStream out = new BufferedOutputStream(resOut, 512);
        InputStream in = new BufferedInputStream(resStream, 512);
        try {
            // Copies in 512-byte chunks; the finally block closes the buffered wrappers and the
            // underlying streams even if the copy fails.
            byte[] data = new byte[512];
            int len;
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
        } finally {
            out.close();
            in.close();
            resStream.close();
            resOut.close();
        }
    }

    private URL getResourceFromFilesystem(HttpServletRequest request, final String path) {
        // Obtenha o caminho real no filesystem para o recurso
        String realPath = request.getSession().getServletContext().getRealPath(path);
        // getRealPath returns null when the path cannot be mapped to a file, for example when the
        // application runs from a packed archive.
        if (realPath == null) {
            return null;
        }

        // Agora voce pode usar o caminho real para obter o arquivo ...
        File file = new File(realPath);
        URL url = null;
        // A file that does not exist yields null, so the caller tries the class path next.
        if (file.exists()) {
            try {
                url = file.toURL();
            } catch (MalformedURLException e) {
                url = null;
            }
        }
        return url;
    }

    private URL getResourceFromClasspath(final String path) {
        // Class loader resource names have no leading slash, so /js/app.js is looked up as
        // js/app.js.
        return Thread.currentThread().getContextClassLoader().getResource(path.substring(1));
    }
}
