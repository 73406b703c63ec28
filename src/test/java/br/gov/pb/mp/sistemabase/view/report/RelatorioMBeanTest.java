/*
 * Tests the static Jasper helpers of RelatorioMBean and the parameter map of
 * AbstractRelatorioBean. The report is compiled once from the reports folder on the classpath
 * before any test runs. The PDFs produced are checked by extracting their text with PDFBox. Data
 * comes from a bean list, a JDBC ResultSet, a bean data source, or no data source at all after
 * products are saved through the shared service. Downloads are read from the mock servlet output
 * stream.
 */
package br.gov.pb.mp.sistemabase.view.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pb.mp.framework.persistence.exception.ValidationException;
import br.gov.pb.mp.framework.util.io.ResourceUtil;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;
import br.gov.pb.mp.sistemabase.teste.Produto;
import br.gov.pb.mp.sistemabase.view.backingbean.AbstractRelatorioBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.myfaces.test.mock.MockServletOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

public class RelatorioMBeanTest extends JsfTeste {

	/**
	 * Points at the compiled file, which exists only after compilaRelatorio has run.
	 */
	private static final String RELATORIO = "classpath:/reports/produtos.jasper";

	@BeforeClass
	public static void compilaRelatorio() throws Exception {
		// The .jasper is written beside the .jrxml, so the classpath folder must resolve to a real
		// directory on disk.
		String pasta = ResourceUtil.getResource("classpath:/reports").getFile();
		JasperCompileManager.compileReportToFile(new File(pasta, "produtos.jrxml").getPath(), new File(pasta, "produtos.jasper").getPath());
	}

	private static String texto(byte[] pdf) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the header can be compared byte for byte
		// before the PDF is parsed.
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		PDDocument documento = PDDocument.load(pdf);
		try {
			return new PDFTextStripper().getText(documento);
		} finally {
			documento.close();
		}
	}

	private static void assertPdfCom(byte[] pdf, String... textos) throws Exception {
		String conteudo = texto(pdf);
		for (String texto : textos) {
			// The missing text is used as the failure message.
			assertTrue(texto, conteudo.contains(texto));
		}
	}

	private byte[] download() throws Exception {
		return ((MockServletOutputStream) response.getOutputStream()).content();
	}

	@SuppressWarnings("unchecked")
	private void gravaProdutos() {
		JsfTeste.servico().salvar(new Produto("Caderno", 12.5, null));
		JsfTeste.servico().salvar(new Produto("Estojo", 30.0, null));
		JsfTeste.servico().commit();
	}

	@Test
	public void pdfDeUmaListaParaODownload() throws Exception {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("USUARIO", "maria");
		RelatorioMBean.imprimirList(RELATORIO, Arrays.asList(new Produto("Caderno", 12.5, null), new Produto("Estojo", 30.0, null)), parametros);
		assertEquals("application/pdf", response.getContentType());
		// The download name comes from the report file name: produtos.jasper becomes produtos.pdf.
		assertEquals("attachment; filename=\"produtos.pdf\"", response.getHeader("Content-disposition"));
		assertPdfCom(download(), "Caderno", "Estojo", "Usuario maria");
		// The helper adds REPORT_PATH into the caller's own map, pointing at the reports folder.
		assertTrue(parametros.get("REPORT_PATH").toString().endsWith("reports"));
	}

	@Test
	public void pdfDeUmResultSetOuDaConexaoDoHibernate() throws Exception {
		gravaProdutos();
		// The query must find Estojo, so the test relies on this URL reaching the same in-memory
		// database that gravaProdutos wrote to.
		Connection conexao = DriverManager.getConnection("jdbc:h2:mem:teste", "sa", "");
		try {
			byte[] pdf = RelatorioMBean.imprimirBytes(RELATORIO, null,
					conexao.createStatement().executeQuery("select nome, preco from Produto where preco > 20"));
			assertPdfCom(pdf, "Estojo");
			assertTrue(!texto(pdf).contains("Caderno"));
		} finally {
			conexao.close();
		}
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("FILENAME", "lista");
		// With a null third argument the report still lists both saved products. FILENAME "lista"
		// renames the download to lista.pdf.
		RelatorioMBean.imprimir(RELATORIO, parametros, null);
		assertEquals("attachment; filename=\"lista.pdf\"", response.getHeader("Content-disposition"));
		assertPdfCom(download(), "Caderno", "Estojo");
	}

	@Test
	public void relatorioComErro() throws Exception {
		try {
			// The .jrxml source is not a compiled report, so both byte-producing helpers must
			// throw JRException.
			RelatorioMBean.imprimirDataSourceBytes("classpath:/reports/produtos.jrxml", null, null);
			fail();
		} catch (JRException e) {
		}
		try {
			RelatorioMBean.imprimirBytes("classpath:/reports/produtos.jrxml", null, null);
			fail();
		} catch (JRException e) {
		}
	}

	@Test
	public void nomesDosArquivos() throws Exception {
		RelatorioMBean.imprimirDataSource(RELATORIO, new HashMap<String, Object>(),
				new JRBeanCollectionDataSource(Arrays.asList(new Produto("Regua", 2.0, null))));
		assertEquals("attachment; filename=\"produtos.pdf\"", response.getHeader("Content-disposition"));
		gravaProdutos();
		Map<String, Object> parametros = new HashMap<String, Object>();
		// An empty FILENAME falls back to the report's own name, the same name given when FILENAME
		// is absent.
		parametros.put("FILENAME", "");
		RelatorioMBean.imprimir(RELATORIO, parametros, null);
		assertEquals("attachment; filename=\"produtos.pdf\"", response.getHeader("Content-disposition"));
	}

	/**
	 * A minimal subclass that records whether iniciar called init.
	 */
	private static class RelatorioBean extends AbstractRelatorioBean {

		private static final long serialVersionUID = 1L;

		private boolean iniciado;

		@Override
		protected void init() {
			iniciado = true;
		}
	}

	@Test
	public void parametrosDoRelatorio() throws Exception {
		RelatorioBean bean = new RelatorioBean();
		Map<String, Object> semLogon = bean.getParameter();
		// With no logon in the session USUARIO is an empty string, not null.
		assertEquals("", semLogon.get("USUARIO"));
		assertEquals(ResourceUtil.getResource("classpath:/reports").getFile(), semLogon.get("REPORT_PATH"));
		assertEquals("ENTIDADE EXEMPLO", semLogon.get("TITULO1"));

		externalContext.getSessionMap().put("logon", logon("maria", "segredo"));
		Map<String, Object> proprios = new HashMap<String, Object>();
		proprios.put("ANO", 2024);
		// getParameter merges the caller's entries (ANO) with the standard ones, including USUARIO
		// taken from the session logon.
		Map<String, Object> parametros = bean.getParameter(proprios);
		assertEquals("maria", parametros.get("USUARIO"));
		assertEquals(2024, parametros.get("ANO"));
		assertEquals("maria", bean.getParamRelatorio().get("USUARIO"));
		assertEquals("maria", bean.getParametrosRelatorio().get("USUARIO"));
		// FILENAME defaults to an empty string, which the print helpers treat as "use the report
		// name".
		assertEquals("", bean.getParametrosRelatorio().get("FILENAME"));

		// iniciar runs init and returns "page." plus the simple class name. inicio returns the
		// name plus ".inicio".
		assertEquals("page.RelatorioBean", bean.iniciar());
		assertTrue(bean.iniciado);
		assertEquals("RelatorioBean.inicio", bean.inicio());
	}

	@Test
	public void dataObrigatoria() {
		// Two non-null dates pass. A null end date raises ValidationException with the key
		// erro.impressao.data.
		RelatorioMBean.verificaPararmetrostData(new Date(), new Date());
		try {
			RelatorioMBean.verificaPararmetrostData(new Date(), null);
			fail();
		} catch (ValidationException e) {
			assertEquals("erro.impressao.data", e.getKey());
		}
	}
}
