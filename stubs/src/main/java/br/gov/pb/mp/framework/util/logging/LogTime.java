/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.logging;

import org.apache.log4j.Logger;

/**
 * Mede e registra no log o tempo entre tic e toc, por thread.
 */
public class LogTime {

	private final Logger logger;

	private final ThreadLocal<Object[]> inicio = new ThreadLocal<Object[]>();

	public LogTime(Class clazz) {
		logger = Logger.getLogger(clazz);
	}

	public void tic(String tag) {
		inicio.set(new Object[] { tag, System.currentTimeMillis() });
	}

	public void toc() {
		Object[] marca = inicio.get();
		if (marca != null) {
			logger.info(marca[0] + ": " + (System.currentTimeMillis() - (Long) marca[1]) + " ms");
			inicio.remove();
		}
	}
}
