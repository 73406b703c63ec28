/*
 * Tests ControleAcessoWSAcessoServiceImpl through IControleAcesso with fixed users such as
 * maria/segredo and jose/antiga. They cover authentication, authorization with system permissions,
 * a second lookup by token, logout and password change. Every failure case is expected to raise
 * WebserviceException.
 */
package br.gov.pb.mp.sistemabase.model.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.gov.pb.mp.framework.util.ws.WebserviceException;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.LogonConfiguravel;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.IControleAcesso;

import org.junit.Test;

public class ControleAcessoWSAcessoServiceImplTest {

	private final IControleAcesso controleAcesso = new ControleAcessoWSAcessoServiceImpl();

	/**
	 * Builds the login/password pair every service call takes as input.
	 */
	private static Usuario usuario(String login, String senha) {
		Usuario usuario = new Usuario();
		usuario.setLogin(login);
		usuario.setPassword(senha);
		return usuario;
	}

	@Test
	public void autenticaOUsuario() throws Exception {
		Usuario usuario = usuario("maria", "segredo");
		ILogon logon = controleAcesso.autenticar(usuario);
		assertTrue(logon.isLogged());
		assertEquals("maria", logon.getUsuarioLogado().getLogin());
		assertEquals("12345", logon.getUsuarioLogado().getMatricula());
		// Authentication is expected to clear the password in the Usuario that was passed in.
		assertNull(usuario.getPassword());
	}

	@Test
	public void permissoesDoSistema() throws Exception {
		ILogon logon = controleAcesso.autorizar(usuario("maria", "segredo"), "SISBASE");
		assertTrue(logon.isLogged());
		assertEquals("Maria da Silva", logon.getUsuarioLogado().getNome());
		assertEquals("12345", logon.getUsuarioLogado().getMatricula());
		// maria is granted RELATORIO and cadastro_incluir in SISBASE, but not CADASTRO_EXCLUIR or
		// FINANCEIRO.
		assertTrue(logon.hasAuth("RELATORIO"));
		assertTrue(logon.hasAuth("cadastro_incluir"));
		assertFalse(logon.hasAuth("CADASTRO_EXCLUIR"));
		assertFalse(logon.hasAuth("FINANCEIRO"));
		// A null service name is always granted.
		assertTrue(logon.hasAuth(null));

		// The token from the first authorization is enough to fetch the permissions again, with a
		// Usuario that carries no password.
		String token = ((LogonConfiguravel) logon).getToken();
		ILogon consultado = controleAcesso.consultaAutorizacao(token, "SISBASE", usuario("maria", null));
		assertTrue(consultado.hasAuth("CADASTRO_ALTERAR"));
		assertFalse(consultado.hasAuth("CADASTRO_EXCLUIR"));
		assertEquals("maria", consultado.getUsuarioLogado().getLogin());
		// logout acts on the original logon object, which then reports not logged.
		controleAcesso.logout(logon);
		assertFalse(logon.isLogged());
	}

	@Test
	public void semSiglaApenasAutentica() throws Exception {
		// With a null sigla only authentication happens: no token is issued and no service
		// permission is granted.
		ILogon logon = controleAcesso.autorizar(usuario("maria", "segredo"), null);
		assertTrue(logon.isLogged());
		assertNull(((LogonConfiguravel) logon).getToken());
		assertFalse(logon.hasAuth("RELATORIO"));
	}

	@Test
	public void trocaDeSenha() throws Exception {
		// After the change the new password authenticates on the same service, and the old one is
		// rejected.
		controleAcesso.trocarSenha(usuario("jose", "antiga"), "nova");
		assertTrue(controleAcesso.autenticar(usuario("jose", "nova")).isLogged());
		try {
			controleAcesso.autenticar(usuario("jose", "antiga"));
			fail();
		} catch (WebserviceException e) {
		}
	}

	@Test
	public void erros() throws Exception {
		// A wrong password fails both with and without a system sigla.
		for (String sigla : new String[] { null, "SISBASE" }) {
			try {
				controleAcesso.autorizar(usuario("maria", "errada"), sigla);
				fail();
			} catch (WebserviceException e) {
			}
		}
		try {
			controleAcesso.autenticar(usuario("ninguem", "x"));
			fail();
		} catch (WebserviceException e) {
		}
		// An unknown token is rejected as well.
		try {
			controleAcesso.consultaAutorizacao("token-desconhecido", "SISBASE", usuario("maria", null));
			fail();
		} catch (WebserviceException e) {
		}
	}
}
