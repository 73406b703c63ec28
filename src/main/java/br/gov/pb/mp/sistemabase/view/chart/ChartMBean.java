package br.gov.pb.mp.sistemabase.view.chart;

import br.gov.pb.mp.framework.util.chart.Chart;
import br.gov.pb.mp.framework.util.io.FileUtil;
import br.gov.pb.mp.sistemabase.view.backingbean.AbstractStateBean;

import java.io.IOException;
import java.io.OutputStream;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Backing bean that collects data points in a Chart and renders them as a PNG of width by height
 * pixels, 900 by 270 unless changed.
 */
public class ChartMBean extends AbstractStateBean {

	private static final long serialVersionUID = 9193065463782544142L;

	private Chart chart = new Chart();
	
	/**
	 * Largura do gráfico. 
	 */
	private Integer width = 900;
	
	/**
	 * Altura do gráfico. 
	 */
	private Integer height = 270;
	
	protected void init(){
		// Replaces the chart, discarding every point added so far.
		chart = new Chart();
	}
	
	/**
	 * Gera grafico<br>
	 * 
	 * @param titulo
	 * @param tituloEixoX
	 * @param tituloEixoY
	 * @param tipo
	 * @return
	 * @throws Exception 
	 */
	protected JFreeChart gerarGrafico(String titulo, String tituloEixoX, String tituloEixoY, Chart.Modelo tipo) throws Exception{
		return chart.gerarGrafico(titulo, tituloEixoX, tituloEixoY, tipo);		
	}

	/**
	 * Prepara a resposta HTTP para escrita de uma imagem PNG sem cache.
	 */
	protected HttpServletResponse getResponseForWrite() {		
		HttpServletResponse response	= (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
		// Disables caching so each request produces a freshly drawn chart instead of a stale
		// image.
		response.setHeader("Cache-Control", "no-store,no-cache, must-revalidate, post-check=0, pre-check=0");
	    response.setHeader("Pragma", "no-cache");
	    response.setContentType("image/png");
	    return response;
	}
	
	/**
	 * Gera uma imagem PNG do grafico 
	 * @param titulo
	 * @param tituloEixoX
	 * @param tituloEixoY
	 * @param tipo
	 * @throws IOException
	 * @throws Exception 
	 */
	protected void gerarImagem(String titulo, String tituloEixoX, String tituloEixoY, Chart.Modelo tipo) throws IOException, Exception{			
		OutputStream out = getResponseForWrite().getOutputStream();
		gerarImagem(out, titulo, tituloEixoX, tituloEixoY, tipo);
		// Marks the response as complete so JSF skips rendering the view; the body already holds
		// the image.
		FacesContext.getCurrentInstance().responseComplete();
	}
	
	/**
	 * Gera uma imagem PNG do grafico 
	 * @param titulo
	 * @param tituloEixoX
	 * @param tituloEixoY
	 * @param tipo
	 * @throws IOException
	 * @throws Exception 
	 */
	protected void gerarImagem(OutputStream out, String titulo, String tituloEixoX, String tituloEixoY, Chart.Modelo tipo) throws IOException, Exception{			
		try {			
			JFreeChart grafico = gerarGrafico(titulo, tituloEixoX, tituloEixoY, tipo);
			if(grafico != null){
				ChartUtilities.writeChartAsPNG(out, grafico, getWidth(), getHeight()); // gera a imagem png do grafico			
			}
		} finally {
			// Closes the stream even when chart generation throws. When gerarGrafico returns null
			// the stream is still closed with no image written.
			out.close();
		}			
	}
	
	/**
	 * Each call adds one value; eixoX and legenda identify the category and the series.
	 */
	protected void add(Comparable eixoX, Number eixoY, Comparable legenda) {
		chart.add(eixoX, eixoY, legenda);		
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}
	
	public String getBase64(byte[] byteArray) throws IOException{
		return FileUtil.convertByteArrayToBase64(byteArray);
	}
	
}
