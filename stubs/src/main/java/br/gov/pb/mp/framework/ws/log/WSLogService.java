/*
 * Stand-in for the client of the MP-PB WSLog operation-log web service (br.gov.pb.mp.framework),
 * which no package registry serves and whose server can't be had here: each record it is given
 * is written to the log, one line with its fields. No endpoint is called.
 */
package br.gov.pb.mp.framework.ws.log;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cliente do WSLog: registra as operações dos sistemas.
 */
public class WSLogService {

	private static final Log logger = LogFactory.getLog(WSLogService.class);

	public WSLogService(InputStream propertiesStream, String endpointKey) {
		// o registro vai para o log: nenhum endereço é lido nem chamado
	}

	public void log(String ip, String siglaSistema, String matricula, String nomeUsuario, String entidade,
			String operacao, String tipoOperacao, String chave, String descricao) {
		logger.info("WSLog ip=" + ip + " sistema=" + siglaSistema + " matricula=" + matricula + " usuario=" + nomeUsuario
				+ " entidade=" + entidade + " operacao=" + operacao + " tipo=" + tipoOperacao + " chave=" + chave
				+ " descricao=" + descricao);
	}
}
