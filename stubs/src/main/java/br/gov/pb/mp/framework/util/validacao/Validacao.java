/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.validacao;

import java.util.Calendar;
import java.util.Date;

/**
 * Validações de dados.
 */
public class Validacao {

	/**
	 * @return true se a data é do ano (exercício) informado; uma data nula não é verificada
	 */
	public static boolean validarData(Date data, int ano) {
		if (data == null) {
			return true;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		return c.get(Calendar.YEAR) == ano;
	}
}
