package br.gov.pb.mp.sistemabase.model.service;

import br.gov.pb.mp.framework.util.ws.WebserviceException;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;

/**
 * Serviço de controle de acesso dos Sistemas-Web.
 */
public interface IControleAcesso {

	/**
	 * Troca a senha do usuário.
	 * @param usuario Usuário com o login e a senha atual.
	 * @param newPassword Nova senha.
	 */
	public void trocarSenha(Usuario usuario, String newPassword) throws WebserviceException;

	/**
	 * Autentica o usuário.
	 * @param usuario Usuário com o login e a senha.
	 * @return Logon do usuário autenticado.
	 */
	public ILogon autenticar(Usuario usuario) throws WebserviceException;

	/**
	 * Autentica o usuário e obtém as suas permissões no sistema.
	 * @param usuario Usuário com o login e a senha.
	 * @param siglaSistema Sigla do sistema; nula apenas autentica.
	 * @return Logon do usuário com as permissões.
	 */
	public ILogon autorizar(Usuario usuario, String siglaSistema) throws WebserviceException;

	/**
	 * Obtém as permissões de uma autorização já concedida.
	 * @param token Token da autorização.
	 * @param siglaSistema Sigla do sistema.
	 * @param usuario Usuário da autorização.
	 * @return Logon do usuário com as permissões.
	 */
	public ILogon consultaAutorizacao(String token, String siglaSistema, Usuario usuario) throws WebserviceException;

	/**
	 * Encerra o logon.
	 */
	public void logout(ILogon logon) throws WebserviceException;
}
