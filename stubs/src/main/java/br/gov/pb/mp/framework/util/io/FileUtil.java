/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.io;

import java.util.Base64;

/**
 * Funções de arquivos.
 */
public class FileUtil {

	public static String convertByteArrayToBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
