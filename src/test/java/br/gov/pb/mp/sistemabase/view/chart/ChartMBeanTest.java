/*
 * Exercises ChartMBean through a subclass that loads two series with two categories each. The
 * tests check PNG output written to a given stream, PNG output written to the JSF response, and
 * the JFreeChart dataset built for each Chart.Modelo.
 */
package br.gov.pb.mp.sistemabase.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.framework.util.chart.Chart;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.myfaces.test.mock.MockServletOutputStream;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

public class ChartMBeanTest extends JsfTeste {

	/**
	 * Each add call takes a category, a value and a series. The dataset then has the series as
	 * rows and the categories as columns: for example, add("Fev", 9.5, "Despesas") becomes the
	 * value at row Despesas, column Fev.
	 */
	private static class GraficoBean extends ChartMBean {

		private static final long serialVersionUID = 1L;

		GraficoBean() {
			add("Jan", 10, "Receitas");
			add("Fev", 15, "Receitas");
			add("Jan", 7, "Despesas");
			add("Fev", 9.5, "Despesas");
		}
	}

	@Test
	public void graficoEmPng() throws Exception {
		GraficoBean bean = new GraficoBean();
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		bean.gerarImagem(saida, "Financeiro", "Mês", "Valor", Chart.Modelo.BARRA);
		BufferedImage imagem = ImageIO.read(new ByteArrayInputStream(saida.toByteArray()));
		// When no size is set the image comes out 900 wide and 270 high.
		assertEquals(900, imagem.getWidth());
		assertEquals(270, imagem.getHeight());
		// Every PNG begins with the same signature bytes, so its Base64 text always begins with
		// these four characters.
		assertEquals(bean.getBase64(saida.toByteArray()).substring(0, 4), "iVBO");
	}

	@Test
	public void graficoNaRespostaJsf() throws Exception {
		GraficoBean bean = new GraficoBean();
		bean.setWidth(300);
		bean.setHeight(200);
		// Without a stream argument the image goes to the servlet response of the current
		// FacesContext.
		bean.gerarImagem("Financeiro", "Mês", "Valor", Chart.Modelo.LINHA);
		assertEquals("image/png", response.getContentType());
		assertEquals("no-cache", response.getHeader("Pragma"));
		assertTrue(response.getHeader("Cache-Control").contains("no-store"));
		// Marking the response complete stops JSF from rendering a view over the image bytes.
		assertTrue(facesContext.getResponseComplete());
		byte[] png = ((MockServletOutputStream) response.getOutputStream()).content();
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
	}

	@Test
	public void modelosDeGrafico() throws Exception {
		GraficoBean bean = new GraficoBean();
		JFreeChart barras = bean.gerarGrafico("T", "X", "Y", Chart.Modelo.BARRA);
		CategoryDataset dados = ((CategoryPlot) barras.getPlot()).getDataset();
		assertEquals(2, dados.getRowCount());
		assertEquals(9.5, dados.getValue("Despesas", "Fev").doubleValue(), 0.001);
		assertEquals("T", barras.getTitle().getText());
		// The pie model builds a MultiplePiePlot, not a CategoryPlot, so it cannot be cast like
		// the bar and line charts.
		assertTrue(bean.gerarGrafico("T", "X", "Y", Chart.Modelo.PIZZA).getPlot() instanceof MultiplePiePlot);
		// init clears the data added in the constructor, so the next chart has no rows.
		bean.init();
		assertEquals(0, ((CategoryPlot) bean.gerarGrafico("T", "X", "Y", Chart.Modelo.LINHA).getPlot()).getDataset().getRowCount());
	}
}
