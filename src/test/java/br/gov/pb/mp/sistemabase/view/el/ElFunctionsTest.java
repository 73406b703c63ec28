/*
 * Tests the static EL helpers of ElFunctions: money, number, date, CNPJ and text formatting, date
 * arithmetic that ignores the time of day, and authorization checks. The authorization checks use
 * a logon obtained from ControleAcessoWSAcessoServiceImpl for the system SISBASE. Expected strings
 * use Brazilian separators, so each test runs under a pt_BR default locale.
 */
package br.gov.pb.mp.sistemabase.view.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.impl.ControleAcessoWSAcessoServiceImpl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ElFunctionsTest {

	/**
	 * The JVM default locale is global, so it is saved before each test and restored afterwards to
	 * keep other tests unaffected.
	 */
	private Locale localePadrao;

	@Before
	public void setUp() {
		localePadrao = Locale.getDefault();
		Locale.setDefault(new Locale("pt", "BR"));
	}

	@After
	public void tearDown() {
		Locale.setDefault(localePadrao);
	}

	/**
	 * Parsed with the default time zone, so all dates in these tests are local times.
	 */
	private static Date data(String texto) throws Exception {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(texto);
	}

	private static ILogon logon() throws Exception {
		Usuario usuario = new Usuario();
		usuario.setLogin("maria");
		usuario.setPassword("segredo");
		// The granted authorizations asserted below come from this service: CADASTRO_INCLUIR and
		// RELATORIO are granted, while FINANCEIRO and CADASTRO_EXCLUIR are not.
		return new ControleAcessoWSAcessoServiceImpl().autorizar(usuario, "SISBASE");
	}

	@Test
	public void funcoesDeUmaPagina() throws Exception {
		assertEquals("R$ 1.234,50", ElFunctions.formatMoney(1234.5));
		// Rounds to three decimals: 1234.5678 becomes 1.234,568.
		assertEquals("1.234,568", ElFunctions.formatDouble(1234.5678));
		assertEquals("05/03/2012", ElFunctions.formatDateBR(data("05/03/2012 10:20:30")));
		assertEquals("12.345.678/0001-95", ElFunctions.formatCNPJ("12345678000195"));
		assertEquals("João da Silva", ElFunctions.capitalize("JOÃO DA SILVA"));
		assertEquals("Acao Eletronica", ElFunctions.retiraAcentos("Ação Eletrônica"));
		assertEquals("00042", ElFunctions.fillLeft("42", 5));
		assertEquals("R$ 1,00", ElFunctions.replace("R$ 1.00", ".", ","));
		// The calls run on parallel threads and each one is compared with a fresh
		// SimpleDateFormat, so any result disturbed by concurrent formatting shows up as a
		// mismatch.
		assertTrue(IntStream.range(0, 20000).parallel().allMatch(i -> ElFunctions.toString(new Date(i * 3600000L))
				.equals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(i * 3600000L)))));
		// Calendar days are counted, not elapsed time, as first date minus second. Here 02/03
		// minus 01/03 gives 1 although the two instants are only an hour apart.
		assertEquals(Integer.valueOf(1), ElFunctions.calculateDifference(data("02/03/2012 00:00:00"), data("01/03/2012 23:00:00")));
		assertEquals(data("01/03/2012 00:00:00"), ElFunctions.primeiroSegundo(data("01/03/2012 15:45:10")));
		assertEquals(data("01/03/2012 00:00:00"), ElFunctions.parseDate("01/03/2012", "dd/MM/yyyy"));
		// One granted name (RELATORIO) is enough for hasOneAuth.
		assertTrue(ElFunctions.hasOneAuth(logon(), new String[] { "FINANCEIRO", "RELATORIO" }));
	}

	@Test
	public void formatacaoDeTextos() {
		String longo = String.join("", java.util.Collections.nCopies(100, "a"));
		// A 100-character text is cut to 87 characters plus " ...", 91 in total.
		assertEquals(87 + 4, ElFunctions.subtext(longo).length());
		assertTrue(ElFunctions.subtext(longo).endsWith(" ..."));
		// Line breaks are removed, not replaced by spaces.
		assertEquals("curto", ElFunctions.subtext("cur\nto"));
		// Words in the given list stay lowercase. Without a list, as in the next line, "DE"
		// becomes "De".
		assertEquals("Maria de Souza", ElFunctions.capitalize("maria DE souza", Arrays.asList("de")));
		assertEquals("De Souza", ElFunctions.capitalize("DE SOUZA"));
		assertEquals("Texto", ElFunctions.firstUpper("texto"));
		// A blank string comes back unchanged instead of failing on its first character.
		assertEquals("  ", ElFunctions.firstUpper("  "));
		assertEquals("abc123", ElFunctions.retiraSimbolos("á-b.c 1/2/3"));
		assertEquals("Maria Souza", ElFunctions.firstAndLastPart("Maria da Silva Souza"));
		assertEquals("negrito", ElFunctions.limpaHTML("<b>negrito</b>"));
		// fillLeft only pads and never truncates a longer value.
		assertEquals("12345", ElFunctions.fillLeft("12345", 3));
	}

	@Test
	public void datasDesprezamAsHoras() throws Exception {
		Date manha = data("01/03/2012 08:00:00");
		assertEquals(Integer.valueOf(0), ElFunctions.calculateDifference(manha, data("01/03/2012 23:59:00")));
		// Early on 01/03 minus 02/03 gives -1, even though the two instants are only 16 hours
		// apart.
		assertEquals(Integer.valueOf(-1), ElFunctions.calculateDifference(manha, data("02/03/2012 00:00:01")));
		// ultimoSegundo is the last millisecond of the same day, 23:59:59.999.
		assertEquals(data("01/03/2012 23:59:59").getTime() + 999, ElFunctions.ultimoSegundo(manha).getTime());
		assertEquals(null, ElFunctions.primeiroSegundo(null));
		// Only the largest whole unit is shown: 3 days and 1 hour gives "há 3 dias", and 1.5 hours
		// gives "há 1 hora".
		assertEquals("há 3 dias", ElFunctions.tempoAtras(manha, data("04/03/2012 09:00:00")));
		assertEquals("há 1 hora", ElFunctions.tempoAtras(manha, data("01/03/2012 09:30:00")));
	}

	@Test(expected = SystemException.class)
	public void dataInvalida() {
		// 31 February must raise SystemException rather than roll over into March.
		ElFunctions.parseDate("31/02/2012", "dd/MM/yyyy");
	}

	@Test
	public void autorizacoes() throws Exception {
		ILogon logon = logon();
		// Names are trimmed before matching, so " RELATORIO " counts as granted.
		assertTrue(ElFunctions.hasAllAuth(logon, new String[] { "CADASTRO_INCLUIR", " RELATORIO " }));
		assertFalse(ElFunctions.hasAllAuth(logon, new String[] { "RELATORIO", "FINANCEIRO" }));
		assertFalse(ElFunctions.hasOneAuth(logon, new String[] { "FINANCEIRO" }));
		// A null list of names passes when there is a logon. A null logon fails in both methods.
		assertTrue(ElFunctions.hasOneAuth(logon, null));
		assertFalse(ElFunctions.hasOneAuth((ILogon) null, null));
		assertFalse(ElFunctions.hasAllAuth(null, new String[] { "RELATORIO" }));
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertFalse(ElFunctions.hasAuth("RELATORIO", request));
		// A null authorization passes even when the session has no logon.
		assertTrue(ElFunctions.hasAuth(null, request));
		request.getSession().setAttribute("logon", logon);
		// hasAuth reads the logon from the request's session attribute "logon". A comma-separated
		// list with spaces passes when any one name is granted: FINANCEIRO is not, but RELATORIO
		// is.
		assertTrue(ElFunctions.hasAuth("FINANCEIRO, RELATORIO", request));
		assertFalse(ElFunctions.hasAuth("CADASTRO_EXCLUIR", request));
	}
}
