/*
 * Request-scoped login bean that authorizes a user for the EXEMPLO system. JSF fills login and
 * senha through the setters, then entrar copies them into a new Usuario and passes it with SIGLA
 * to the injected IControleAcesso. On success the returned logon goes to putAutorizacao and the
 * browser is redirected to the home page. On a WebserviceException the service's message is shown
 * as a page-level error.
 */
package br.gov.pb.mp.exemplo;

import br.gov.pb.mp.framework.util.ws.WebserviceException;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.IControleAcesso;
import br.gov.pb.mp.sistemabase.view.backingbean.AbstractBackingBean;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Entrada no sistema pelo WSAcesso.
 */
@Controller("loginBean")
@Scope("request")
public class LoginBean extends AbstractBackingBean {

	private static final long serialVersionUID = 1L;

	/**
	 * System sigla sent with every authorization request, so the logon carries this system's
	 * permissions.
	 */
	public static final String SIGLA = "EXEMPLO";

	@Autowired
	private IControleAcesso controleAcesso;

	private String login;

	private String senha;

	public String entrar() {
		Usuario usuario = new Usuario();
		usuario.setLogin(login);
		usuario.setPassword(senha);
		try {
			putAutorizacao(controleAcesso.autorizar(usuario, SIGLA));
			return "/pages/home.xhtml?faces-redirect=true";
		} catch (WebserviceException e) {
			// A null client id makes this a global message, not one tied to a component.
			FacesContext.getCurrentInstance().addMessage(null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, e.getMessage(), e.getMessage()));
			// Returning null keeps JSF on the login view so the error message is rendered.
			return null;
		}
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}
