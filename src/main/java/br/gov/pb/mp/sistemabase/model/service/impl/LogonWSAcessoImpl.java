/*
 * Holds the result of a WSAcesso login: the user and, when permissions were fetched, a map from
 * upper-cased service name to allowed or denied. The constructors build this map at once and copy
 * the allowed names into the inherited services set. hasAuth first rejects explicitly denied names
 * and then checks that set with wildcard matching. Without permissions the map stays empty, and
 * login state and user data come from the stored Usuario alone.
 */
package br.gov.pb.mp.sistemabase.model.service.impl;

import br.gov.pb.mp.framework.util.regex.WildcardRegex;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.AcessoData;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.AutorizacaoAcesso;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.FuncionalidadeAutorizada;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.UsuarioAutorizado;
import br.gov.pb.mp.sistemabase.model.entities.LogonConfiguravel;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementação da interface Logon para autenticar através do WSAcesso.
 */
class LogonWSAcessoImpl extends LogonConfiguravel implements Serializable {
	
	private static final long serialVersionUID = 7241587694382276583L;
	private AutorizacaoAcesso autorizacao;	
	private Map <String, Boolean> autorizacaoFuncionalidades;
	private Usuario usuario;
	private Object usuarioPersistente;
	
	/**
	 * Construtor que apenas autentica o usuário.
	 */
	public LogonWSAcessoImpl() {
		initAutorizacao();
	}
	
	/**
	 * Construtor que conforme a autorização é feito logon e atribuido o acesso do usuário
	 * @param permissoes Autorização do usuário.
	 */
	public LogonWSAcessoImpl(AutorizacaoAcesso permissoes) {
		this.autorizacao = permissoes;
		initAutorizacao();
	}
	
	private void initAutorizacao() {
		// Keys are trimmed and upper-cased, so lookups in hasAuth ignore case and surrounding
		// spaces.
		autorizacaoFuncionalidades = new HashMap <String, Boolean>();

		if (autorizacao!=null && autorizacao.getAcesso()!=null) {
			AcessoData acesso = autorizacao.getAcesso();
			FuncionalidadeAutorizada [] negadasArray,permitidasArray;
			List <FuncionalidadeAutorizada> negadas,permitidas;

			negadasArray = acesso.getFuncionalidadesNegadasArray();
			permitidasArray = acesso.getFuncionalidadesPermitidasArray();

			negadas = toList(negadasArray);
			permitidas = toList(permitidasArray);

			// Example: allowed " Relatorio " and denied "RELATORIO" first store RELATORIO=true,
			// and the denied loop then replaces it with false.
			for (FuncionalidadeAutorizada permitida : permitidas) {
				// Entries without a service name are skipped.
				if (permitida.getServico()!=null) {
					String service =permitida.getServico().trim();
					autorizacaoFuncionalidades.put(service.toUpperCase(),true);
				}
			}

			// negadas sobrescrevem as permitidas
			for (FuncionalidadeAutorizada negada : negadas) {
				if (negada.getServico()!=null) {
					String service =negada.getServico().trim();
					autorizacaoFuncionalidades.put(service.toUpperCase(),false);
				}
			}

		}
		// Must run after both loops, so only names still marked true reach the services set.
		initServicos();
	}

	@Override
	public void logout() {
		// With both fields cleared, isLogged returns false.
		autorizacao = null;
		usuario = null;
	}

	@Override
	public boolean isLogged() {
		boolean estaLogado = false;
		// A logon made by plain authentication has no permissions, so a non-blank login on the
		// stored user is enough.
		if(autorizacao == null) {
			if(usuario != null && usuario.getLogin() != null && !usuario.getLogin().trim().equals("")) {
				estaLogado = true;
			}
		}else {
			estaLogado = (autorizacao != null && autorizacao.getUsuario()!= null && autorizacao.getUsuario().getLogin()!= null);
		}
		return estaLogado;
	}

	@Override
	public Usuario getUsuarioLogado() {
		// Returns a new object. With permissions, the login and name come from the service's user
		// record, but the registration number comes from the stored Usuario in both branches.
		Usuario usuarioLogado = new Usuario();
		if(autorizacao != null) {
			UsuarioAutorizado usuario = autorizacao.getUsuario();
			usuarioLogado.setLogin(usuario.getLogin());
			usuarioLogado.setNome(usuario.getNome());
			usuarioLogado.setMatricula(this.usuario.getMatricula());
		}else {
			usuarioLogado.setLogin(this.usuario.getLogin());
			usuarioLogado.setNome(this.usuario.getNome());
			usuarioLogado.setMatricula(this.usuario.getMatricula());
		}
		return usuarioLogado;
	}

	@Override
	public boolean hasAuth(String serviceName) {
		// A null name asks for no specific service and is allowed.
		if(serviceName == null) {
			return true;
		}
		// An exactly denied name is refused even if a granted pattern would match it.
		if (Boolean.FALSE.equals(autorizacaoFuncionalidades.get(serviceName.toUpperCase()))) {
			return false;
		}
		// Any other name is allowed only if some granted key matches it through WildcardRegex,
		// with both sides upper-cased.
		for (String key : getServicos()) {
			if (WildcardRegex.matches(key.toUpperCase(),serviceName.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	private boolean initServicos() {
		Set <String> keys = autorizacaoFuncionalidades.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			// apenas funcionalidades permitidas concedem acesso
			if (Boolean.TRUE.equals(autorizacaoFuncionalidades.get(key))) {
				getServicos().add(key);
			}
		}
		return false;
	}

	/**
	 * List transformation.
	 */
	private List<FuncionalidadeAutorizada> toList(FuncionalidadeAutorizada[] array) {
	
		// A missing array becomes an empty list, so the loops need no null check.
		if (array==null) {
			return new ArrayList<FuncionalidadeAutorizada>();
		}
		return Arrays.asList(array);
	}
	
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	@Override
	public Object getUsuarioPersistente() {
		return this.usuarioPersistente;
	}
	
	/**
	 * Possibilita que a implementação ILogon possa armazenar um atributo por sessão 
	 * com o Usuario do Sistema-Web com uma entidade do banco 
	 * @param usuarioPersistente Objeto contendo a entidade do Usuario persistida 
	 */
	@Override
	public void setUsuarioPersistente(Object usuarioPersistente){
		this.usuarioPersistente = usuarioPersistente;
	}
}
