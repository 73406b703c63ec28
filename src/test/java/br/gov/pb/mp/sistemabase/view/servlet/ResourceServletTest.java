/*
 * Tests how ResourceServlet serves static files. A temporary folder acts as the web application
 * root and holds static/site.css. Each request is built with context path /app, servlet path
 * /static and the file as path info. The tests check the status, content type, body and Expires
 * header, a classpath fallback for a file outside the application folder, a refusal for .class
 * paths and a 404 for missing files.
 */
package br.gov.pb.mp.sistemabase.view.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class ResourceServletTest {

	@Rule
	public TemporaryFolder aplicacao = new TemporaryFolder();

	private MockServletContext servletContext;

	private final ResourceServlet servlet = new ResourceServlet();

	@Before
	public void setUp() throws Exception {
		File css = new File(aplicacao.newFolder("static"), "site.css");
		Files.write(css.toPath(), "body { margin: 0 }".getBytes("UTF-8"));
		// A "file:" base path with a DefaultResourceLoader makes the mock context resolve
		// resources and real paths inside the temporary folder.
		servletContext = new MockServletContext("file:" + aplicacao.getRoot().getPath(), new DefaultResourceLoader());
		servlet.init(new MockServletConfig(servletContext));
	}

	private MockHttpServletResponse pede(String arquivo) throws Exception {
		// The mock does not derive the context path, servlet path and path info from the URI, so
		// each is set by hand.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/app/static" + arquivo);
		request.setContextPath("/app");
		request.setServletPath("/static");
		request.setPathInfo(arquivo);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.doGet(request, response);
		return response;
	}

	@Test
	public void arquivoDaAplicacao() throws Exception {
		long antes = System.currentTimeMillis();
		MockHttpServletResponse response = pede("/site.css");
		assertEquals(200, response.getStatus());
		assertEquals("text/css", response.getContentType());
		assertEquals("body { margin: 0 }", response.getContentAsString());
		// The Expires header must be at least an hour ahead. One second of slack covers the
		// second-level precision of HTTP date headers.
		assertTrue(response.getDateHeader("Expires") >= antes + 3600 * 1000 - 1000);
	}

	@Test
	public void respostasDoServlet() throws Exception {
		// There is no path info here: the file name is the servlet path. The file is not in the
		// application folder, so it is found on the classpath and served as XML.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/app/Queries.hbm.xml");
		request.setContextPath("/app");
		request.setServletPath("/Queries.hbm.xml");
		MockHttpServletResponse classpath = new MockHttpServletResponse();
		servlet.doGet(request, classpath);
		assertEquals("application/xml", classpath.getContentType());
		assertTrue(classpath.getContentAsString().contains("<queries"));

		// A .class path is answered with 403, and a missing file with 404.
		assertEquals(403, pede("/Segredo.class").getStatus());
		assertEquals(404, pede("/inexistente.css").getStatus());
	}

	@Test
	public void arquivoSemCaminhoReal() throws Exception {
		// pede builds its request on this new context, which has no resource base, while the
		// servlet keeps the context it got in setUp.
		servletContext = new MockServletContext();
		assertEquals(404, pede("/nao-existe.txt").getStatus());
	}
}
