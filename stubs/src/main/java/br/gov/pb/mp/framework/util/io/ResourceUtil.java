/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Localiza recursos pelo nome: "classpath:/..." no classpath, senão no sistema de arquivos.
 */
public class ResourceUtil {

	private static final String CLASSPATH = "classpath:";

	public static URL getResource(String path) {
		if (path.startsWith(CLASSPATH)) {
			String nome = path.substring(CLASSPATH.length()).replaceFirst("^/+", "");
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = ResourceUtil.class.getClassLoader();
			}
			return loader.getResource(nome);
		}
		File file = new File(path);
		try {
			return file.exists() ? file.toURI().toURL() : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
