/*
 * Stand-in for the MP-PB framework (br.gov.pb.mp.framework), which no package
 * registry serves: written from the callers in sistemabase.
 */
package br.gov.pb.mp.framework.util.date;

import br.gov.pb.mp.framework.util.exception.SystemException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Funções de data.
 */
public class DateUtil {

	/**
	 * Compara duas datas pelo dia, desprezando as horas.
	 * 
	 * @return 1 se a &gt; b, 0 se iguais, -1 se a &lt; b
	 */
	public static Integer calculateDifference(Date a, Date b) {
		return Integer.signum(primeiroSegundo(a).compareTo(primeiroSegundo(b)));
	}

	/**
	 * O dia da data às 00:00:00.000.
	 */
	public static Date primeiroSegundo(Date date) {
		return ajusta(date, 0, 0, 0, 0);
	}

	/**
	 * O dia da data às 23:59:59.999.
	 */
	public static Date ultimoSegundo(Date date) {
		return ajusta(date, 23, 59, 59, 999);
	}

	private static Date ajusta(Date date, int hora, int minuto, int segundo, int milissegundo) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hora);
		c.set(Calendar.MINUTE, minuto);
		c.set(Calendar.SECOND, segundo);
		c.set(Calendar.MILLISECOND, milissegundo);
		return c.getTime();
	}

	public static Date parseDate(String date, String format) {
		if (date == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			return sdf.parse(date);
		} catch (ParseException e) {
			throw new SystemException(e, "Data inválida: " + date);
		}
	}

	public static Date createDate() {
		return new Date();
	}

	/**
	 * Quanto tempo se passou da data até hoje, por extenso: "há 3 dias".
	 */
	public static String tempoAtras(Date data, Date hoje) {
		long minutos = (hoje.getTime() - data.getTime()) / 60000;
		if (minutos < 1) {
			return "agora";
		}
		long[] limites = { 60, 24, 30, 12, Long.MAX_VALUE };
		String[][] unidades = { { "minuto", "minutos" }, { "hora", "horas" }, { "dia", "dias" }, { "mês", "meses" },
				{ "ano", "anos" } };
		long valor = minutos;
		int i = 0;
		while (valor >= limites[i]) {
			valor = valor / limites[i];
			i++;
		}
		return "há " + valor + " " + unidades[i][valor == 1 ? 0 : 1];
	}
}
