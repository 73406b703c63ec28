/*
 * Tests LogServiceImpl by capturing log4j output. Before each test an in-memory appender is
 * attached to the WSLogService and LogServiceImpl loggers, and it is removed afterwards. Each test
 * therefore sees in registros only the rendered messages of its own call.
 */
package br.gov.pb.mp.sistemabase.model.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.pb.mp.framework.util.log.TipoOperacao;
import br.gov.pb.mp.framework.ws.log.WSLogService;
import br.gov.pb.mp.sistemabase.teste.JsfTeste;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogServiceImplTest extends JsfTeste {

	private final List<String> registros = new ArrayList<String>();

	/**
	 * Stores each rendered message; no layout is needed because only the raw text is checked.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			registros.add(event.getRenderedMessage());
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	@Before
	public void capturaLog() {
		Logger.getLogger(WSLogService.class).addAppender(appender);
		Logger.getLogger(LogServiceImpl.class).addAppender(appender);
	}

	@After
	public void liberaLog() {
		Logger.getLogger(WSLogService.class).removeAppender(appender);
		Logger.getLogger(LogServiceImpl.class).removeAppender(appender);
	}

	/**
	 * Wrapping the call in a method of this test class makes excluiCadastro the operation name
	 * expected in the record.
	 */
	private void excluiCadastro(LogServiceImpl logService) {
		logService.log("12345", LogServiceImplTest.class, TipoOperacao.EXCLUSAO, "SISBASE");
	}

	@Test
	public void registraAOperacaoNoWSLog() {
		request.addHeader("X-Forwarded-For", "192.0.2.10, 198.51.100.1");
		excluiCadastro(new LogServiceImpl());
		assertEquals(1, registros.size());
		String registro = registros.get(0);
		assertTrue(registro, registro.contains("ip=192.0.2.10 "));
		assertTrue(registro, registro.contains("sistema=SISBASE matricula=12345"));
		assertTrue(registro, registro.contains("operacao=excluiCadastro tipo=EXCLUSAO"));
	}

	@Test
	public void erroDoWSLogApenasRegistrado() {
		// A null operation type makes the WSLog call fail; the error is only logged, as one
		// message, and not thrown.
		new LogServiceImpl().log("12345", LogServiceImplTest.class, null, "SISBASE");
		assertEquals(1, registros.size());
		assertEquals("Erro na execução do WSLog", registros.get(0));
	}
}
