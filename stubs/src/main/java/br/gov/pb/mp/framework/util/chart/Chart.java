/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase. The chart is built by JFreeChart.
 */
package br.gov.pb.mp.framework.util.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.util.TableOrder;

/**
 * Gráfico dos pontos adicionados: cada legenda é uma série, cada valor do eixo X uma categoria.
 */
public class Chart {

	/**
	 * Modelos de gráfico.
	 */
	public enum Modelo {
		BARRA, LINHA, PIZZA
	}

	private final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

	public void add(Comparable eixoX, Number eixoY, Comparable legenda) {
		dataset.addValue(eixoY, legenda, eixoX);
	}

	public JFreeChart gerarGrafico(String titulo, String tituloEixoX, String tituloEixoY, Modelo modelo) {
		switch (modelo) {
		case LINHA:
			return ChartFactory.createLineChart(titulo, tituloEixoX, tituloEixoY, dataset, PlotOrientation.VERTICAL, true, true, false);
		case PIZZA:
			return ChartFactory.createMultiplePieChart(titulo, dataset, TableOrder.BY_ROW, true, true, false);
		default:
			return ChartFactory.createBarChart(titulo, tituloEixoX, tituloEixoY, dataset, PlotOrientation.VERTICAL, true, true, false);
		}
	}
}
