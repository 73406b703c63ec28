/*
 * Implements access control against the WSAcesso web service for one HTTP session. Each call
 * forwards the user's credentials, or an existing token, to a WSAcessoService client and wraps the
 * answer in a LogonWSAcessoImpl. Authentication alone gives a logon with the user and registration
 * number. Authorization also fetches a token and the permission set the logon uses to decide
 * services.
 */
package br.gov.pb.mp.sistemabase.model.service.impl;

import br.gov.pb.mp.framework.util.ws.WebserviceException;
import br.gov.pb.mp.framework.ws.acesso.WSAcessoService;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.AutorizacaoAcesso;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.IControleAcesso;

import java.io.InputStream;
import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Serviço que faz o controle de acesso do Sistema-Web com o WSAcesso.
 */
@Service("controleAcesso")
@Scope("session")
public class ControleAcessoWSAcessoServiceImpl implements
		IControleAcesso, Serializable {

	private static final long serialVersionUID = 4781239624411615884L;
	private WSAcessoService wsAcessoService;
	
	public ControleAcessoWSAcessoServiceImpl() {
		// The client is built only if webservice.properties is found at the classpath root, and
		// the endpoint is read from its webservice.wsacesso.endpoint key.
		InputStream stream = this.getClass().getResourceAsStream("/webservice.properties");
		if(stream != null) {
			wsAcessoService = new WSAcessoService(stream, "webservice.wsacesso.endpoint");
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see br.gov.pb.mp.sistemabase.model.service.IControleAcesso#trocarSenha(br.gov.pb.mp.sistemabase.model.entities.Usuario, java.lang.String)
	 */
	public void trocarSenha(Usuario usuario, String newPassword) throws WebserviceException{
		wsAcessoService.trocarSenha(usuario.getLogin(), usuario.getPassword(), newPassword);
	}

	/* (non-Javadoc)
	 * @see br.gov.pb.mp.sistemabase.model.service.IControleAcesso#autenticar(br.gov.pb.mp.sistemabase.model.entities.Usuario)
	 */
	public ILogon autenticar(Usuario usuario) throws WebserviceException {
		String matricula = wsAcessoService.autentica(usuario.getLogin(), usuario.getPassword());
		LogonWSAcessoImpl logon = new LogonWSAcessoImpl();
		// The password is cleared only after the service accepted the credentials, so a failed
		// login throws before the Usuario is touched.
		usuario.setPassword(null);
		usuario.setMatricula(matricula);
		logon.setUsuario(usuario);
		return logon;
	}

	/* (non-Javadoc)
	 * @see br.gov.pb.mp.sistemabase.model.service.IControleAcesso#autorizar(br.gov.pb.mp.sistemabase.model.entities.Usuario, java.lang.String)
	 */
	public ILogon autorizar(Usuario usuario, String siglaSistema) throws WebserviceException {
		// Without a system acronym there is nothing to authorize, so only authentication runs and
		// the logon carries no permissions.
		if(siglaSistema == null)
			return autenticar(usuario);
		// Both calls need the password, which is why it is cleared only after them. The token
		// returned by autoriza is what consultaAutorizacao needs to fetch the permissions.
		String matricula = wsAcessoService.autentica(usuario.getLogin(), usuario.getPassword());
		String token = wsAcessoService.autoriza(usuario.getLogin(), usuario.getPassword(), siglaSistema);
		AutorizacaoAcesso permissoes = wsAcessoService.consultaAutorizacao(token, siglaSistema);
		LogonWSAcessoImpl logon = new LogonWSAcessoImpl(permissoes);
		usuario.setPassword(null);
		usuario.setMatricula(matricula);
		logon.setUsuario(usuario);
		logon.setToken(token);
		return logon;
	}
	
	/* (non-Javadoc)
	 * @see br.gov.pb.mp.sistemabase.model.service.IControleAcesso#consultaAutorizacao(java.lang.String, java.lang.String, br.gov.pb.mp.sistemabase.model.entities.Usuario)
	 */
	public ILogon consultaAutorizacao(String token, String siglaSistema,
			Usuario usuario) throws WebserviceException {
		// Works from an already issued token, so no credentials are sent and the user's password
		// and registration number are left as given.
		AutorizacaoAcesso permissoes = wsAcessoService.consultaAutorizacao(token, siglaSistema);
		LogonWSAcessoImpl logon = new LogonWSAcessoImpl(permissoes);
		logon.setUsuario(usuario);
		return logon;
	}
	
	
	/*(non-Javadoc)
	 * @see br.gov.pb.mp.sistemabase.model.service.IControleAcesso#logout(br.gov.pb.mp.sistemabase.model.entities.ILogon)
	 */
	public void logout(ILogon logon) throws WebserviceException{
		// The logon clears its own state, and afterwards its isLogged answers false.
		logon.logout();
	}
}
