/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.persistence.paging;

import java.util.AbstractList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lista de uma página de uma consulta: guarda os registros da página corrente e conta os demais;
 * as mudanças de página carregam a nova página.
 */
public class PagedList<E> extends AbstractList<E> {

	public static final int TAMANHO_PAGINA = 10;

	/**
	 * A consulta paginada.
	 */
	public interface Consulta {

		List load(int first, int max);

		int count();
	}

	private final Consulta consulta;

	private final int pageSize;

	private int currentPage;

	private int total;

	private List<E> pagina;

	public PagedList(Consulta consulta) {
		this(consulta, TAMANHO_PAGINA);
	}

	public PagedList(Consulta consulta, int pageSize) {
		this.consulta = consulta;
		this.pageSize = pageSize;
		setCurrentPage(1);
	}

	@Override
	public E get(int index) {
		return pagina.get(index);
	}

	@Override
	public int size() {
		return pagina.size();
	}

	private int getPageCount() {
		return Math.max(1, (total + pageSize - 1) / pageSize);
	}

	public void firstPage() {
		setCurrentPage(1);
	}

	public void lastPage() {
		setCurrentPage(getPageCount());
	}

	public void nextPage() {
		setCurrentPage(currentPage + 1);
	}

	public void previousPage() {
		setCurrentPage(currentPage - 1);
	}

	/**
	 * Carrega a página, limitada entre a primeira e a última.
	 */
	public void setCurrentPage(Integer page) {
		total = consulta.count();
		currentPage = Math.max(1, Math.min(page, getPageCount()));
		pagina = consulta.load((currentPage - 1) * pageSize, pageSize);
	}

	/**
	 * Muda de página conforme o evento: first, previous, next, last ou o número da página.
	 */
	public void pageEvent(String event) {
		if (event.equals("first")) {
			firstPage();
		} else if (event.equals("previous")) {
			previousPage();
		} else if (event.equals("next")) {
			nextPage();
		} else if (event.equals("last")) {
			lastPage();
		} else {
			setCurrentPage(Integer.valueOf(event));
		}
	}

	/**
	 * @return a página corrente, o número de páginas, o tamanho da página e o total de registros
	 */
	public Map<String, Integer> getPageInfo() {
		Map<String, Integer> info = new LinkedHashMap<String, Integer>();
		info.put("currentPage", currentPage);
		info.put("pageCount", getPageCount());
		info.put("pageSize", pageSize);
		info.put("total", total);
		return info;
	}
}
