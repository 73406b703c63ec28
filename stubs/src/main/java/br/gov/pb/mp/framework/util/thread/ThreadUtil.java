/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.thread;

/**
 * Consultas à pilha da thread corrente.
 */
public class ThreadUtil {

	/**
	 * @return o nome do método mais recente da classe na pilha, ou null se não houver
	 */
	public static String getLastMethodNamed(Class clazz) {
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			if (e.getClassName().equals(clazz.getName())) {
				return e.getMethodName();
			}
		}
		return null;
	}
}
