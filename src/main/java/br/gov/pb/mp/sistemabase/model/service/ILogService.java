package br.gov.pb.mp.sistemabase.model.service;

import br.gov.pb.mp.framework.util.log.TipoOperacao;

/**
 * Serviço para registrar as operações do sistema.
 */
public interface ILogService {

	/**
	 * Registra a operação feita pelo usuário no último método da classe na pilha.
	 * @param matriculaUsuario Matrícula do usuário.
	 * @param clazz Classe que fez a operação.
	 * @param tipoOperacao Tipo da operação.
	 * @param siglaSistema Sigla do sistema.
	 */
	public void log(String matriculaUsuario, Class clazz, TipoOperacao tipoOperacao, String siglaSistema);
}
