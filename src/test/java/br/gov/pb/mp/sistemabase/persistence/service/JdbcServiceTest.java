/*
 * Exercises JdbcService against a pessoa table that setUp creates and tearDown drops around every
 * test, so each test starts from an empty table. Rows are written through the parameterised
 * executeSQL and read back through executeQuery, whose rows are maps keyed by column name. Other
 * tests check that a call with the keep-open flag false leaves the service's connection open until
 * the next default call closes it, that each statement the service creates ends up closed, and
 * which exception type each failure path raises.
 */
package br.gov.pb.mp.sistemabase.persistence.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.framework.util.exception.SystemException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JdbcServiceTest {

	/**
	 * A new service for each test; setUp creates the table through it, so the constructor must
	 * succeed before any test body runs.
	 */
	private JdbcService service;

	@Before
	public void setUp() throws SQLException {
		service = new JdbcService("classpath:/database.properties");
		// The helper insere never writes apelido, so that column stays null, and gravaELeLinhas
		// expects the row map to leave it out.
		service.executeSQL("create table pessoa (id int primary key, nome varchar(50), nascimento date, ativo boolean,"
				+ " salario double, codigo bigint, foto blob, apelido varchar(20))");
	}

	@After
	public void tearDown() throws SQLException {
		service.executeSQL("drop table pessoa");
	}

	/**
	 * Values must be given as id, nome, nascimento, ativo, salario, codigo, foto, in that order;
	 * null is accepted for a nullable column, as the second insert shows for foto. The return
	 * value is the update count, 1 for one row.
	 */
	private int insere(Object... valores) throws SQLException {
		return service.executeSQL("insert into pessoa (id, nome, nascimento, ativo, salario, codigo, foto) values (?, ?, ?, ?, ?, ?, ?)",
				valores, true, null);
	}

	@Test
	public void gravaELeLinhas() throws Exception {
		Date nascimento = new SimpleDateFormat("dd/MM/yyyy").parse("10/05/1980");
		assertEquals(1, insere(1, "Ana", nascimento, true, 1500.5, 99L, new byte[] { 1, 2, 3 }));
		assertEquals(1, insere(2, "Bia", nascimento, false, 900.0, 98L, null));

		List<Map<String, Object>> linhas = service.executeQuery("select * from pessoa where nome = ?", new Object[] { "Ana" });
		assertEquals(1, linhas.size());
		Map<String, Object> ana = linhas.get(0);
		// Both spellings must give the same value, so the row map is expected to look keys up
		// without regard to case.
		assertEquals("Ana", ana.get("NOME"));
		assertEquals("Ana", ana.get("nome"));
		// The parsed date has a midnight time, and the value read back must equal it exactly.
		assertEquals(nascimento, ana.get("nascimento"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) ana.get("FOTO"));
		assertFalse(ana.containsKey("apelido"));

		// With no WHERE clause both inserted rows are updated, so the count is 2.
		assertEquals(2, service.executeSQL("update pessoa set salario = salario + ?", new Object[] { 10.0 }, true, null));
	}

	@Test
	public void tiposDosParametros() throws Exception {
		Date hoje = new Date();
		insere(1, "Caio", hoje, true, 10.0, 5L, null);
		// Each pair is a WHERE fragment and a parameter of a different Java type, Integer, String,
		// Long, Double, Boolean, java.sql.Date and BigDecimal; every one must match the single
		// row.
		Object[][] filtros = { { "id = ?", 1 }, { "nome = ?", "Caio" }, { "codigo = ?", 5L }, { "salario = ?", 10.0 },
				{ "ativo = ?", true }, { "nascimento = ?", new java.sql.Date(hoje.getTime()) }, { "codigo = ?", new java.math.BigDecimal(5) } };
		for (Object[] filtro : filtros) {
			List<Map<String, Object>> linhas = service.executeQuery("select id from pessoa where " + filtro[0],
					new Object[] { filtro[1] });
			// The fragment is the failure message, so a failing run names the type that did not
			// bind.
			assertEquals(String.valueOf(filtro[0]), 1, linhas.size());
		}
		// A false Boolean must bind as false and not match the row saved with true.
		assertTrue(service.executeQuery("select id from pessoa where ativo = ?", new Object[] { false }).isEmpty());
		// The current time goes in and out through a cast to timestamp; equality with the
		// java.util.Date means no millisecond is lost. The column alias t is read back in lower
		// case.
		assertEquals(hoje, service.executeQuery("select cast(? as timestamp) t from dual", new Object[] { hoje }).get(0).get("t"));
	}

	@Test
	public void conexaoMantidaOuFechada() throws Exception {
		// With false the connection stays open after the call, and getConnection returns that same
		// connection.
		service.executeQuery("select 1 from dual", new Object[0], false);
		Connection aberta = service.getConnection();
		assertFalse(aberta.isClosed());
		service.executeSQL("insert into pessoa (id, nome) values (?, ?)", new Object[] { 3, "Davi" }, false);
		// A second service built from the same properties must not replace or close the first
		// service's open connection.
		new JdbcService("classpath:/database.properties");
		assertSame(aberta, service.getConnection());

		// The two-argument form closes the connection at the end, so the next getConnection must
		// yield a new one.
		service.executeQuery("select 1 from dual", new Object[0]);
		assertTrue(aberta.isClosed());
		assertNotSame(aberta, service.getConnection());
	}

	@Test
	public void statementsFechados() throws Exception {
		// Collects each Statement returned by any Connection method called through the proxy
		// below.
		final List<Statement> statements = new ArrayList<Statement>();
		JdbcService espiao = new JdbcService("classpath:/database.properties") {
			@Override
			protected Connection getConnection() {
				Connection conn = super.getConnection();
				// Wraps the real connection in a dynamic proxy that forwards every call unchanged
				// and records any result that is a Statement, which includes prepared statements.
				return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (p, m, a) -> {
					Object r = m.invoke(conn, a);
					if (r instanceof Statement) statements.add((Statement) r);
					return r;
				});
			}
		};
		espiao.executeQuery("select 1 from dual", new Object[0], false);
		espiao.executeSQL("insert into pessoa (id) values (?)", new Object[] { 4 }, false);
		// Both calls kept the connection open, yet each statement they created must already be
		// closed.
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
		// Closes the connection that the false flag left open.
		espiao.closeConnection();
	}

	@Test(expected = SystemException.class)
	public void semConexao() throws SQLException {
		// Only the URL is replaced, the other settings still come from the file; the connection
		// cannot be opened and the test expects a SystemException.
		new JdbcService(new ConnectionProperties("classpath:/database.properties") {
			@Override
			public String getUrl() {
				return "jdbc:inexistente:";
			}
		}).executeSQL("select 1 from dual");
	}

	@Test(expected = SystemException.class)
	public void consultaInvalida() {
		// A failed query surfaces as SystemException, while the failed command below surfaces as
		// SQLException.
		service.executeQuery("select * from tabela_inexistente", new Object[0]);
	}

	@Test(expected = SQLException.class)
	public void comandoInvalido() throws SQLException {
		service.executeSQL("insert into tabela_inexistente values (1)");
	}
}
