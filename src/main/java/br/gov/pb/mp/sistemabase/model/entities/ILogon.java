package br.gov.pb.mp.sistemabase.model.entities;

/**
 * Logon de um usuário num Sistema-Web: o usuário logado e os serviços que ele pode acessar.
 */
public interface ILogon {

	/**
	 * Encerra o logon.
	 */
	public void logout();

	/**
	 * @return true se há um usuário logado
	 */
	public boolean isLogged();

	public Usuario getUsuarioLogado();

	/**
	 * @param serviceName nome do serviço; nulo é livre acesso
	 * @return true se o usuário tem acesso ao serviço
	 */
	public boolean hasAuth(String serviceName);

	/**
	 * Untyped slot for an object the system ties to this logon. Callers cast it to their own type.
	 */
	public Object getUsuarioPersistente();

	public void setUsuarioPersistente(Object usuarioPersistente);
}
