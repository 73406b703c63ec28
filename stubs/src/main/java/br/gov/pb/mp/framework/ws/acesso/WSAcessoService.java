/*
 * Stand-in for the client of the MP-PB WSAcesso sign-in web service (br.gov.pb.mp.framework),
 * which no package registry serves and whose server can't be had here. It computes from the
 * properties it is given instead of calling the server:
 *
 *   usuario.<login>.senha, usuario.<login>.matricula, usuario.<login>.nome
 *   autorizacao.<SIGLA>.<login>.permitidas, autorizacao.<SIGLA>.<login>.negadas  (services, comma separated)
 *
 * No endpoint is called. Tokens and changed passwords are kept in memory, shared by every instance, as a server would.
 */
package br.gov.pb.mp.framework.ws.acesso;

import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.framework.util.ws.WebserviceException;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.AcessoData;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.AutorizacaoAcesso;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.FuncionalidadeAutorizada;
import br.gov.pb.mp.sca.entidades.autorizacao.xsd.UsuarioAutorizado;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cliente do WSAcesso: autenticação, autorização por sistema e troca de senha.
 */
public class WSAcessoService {

	private static final Map<String, String> SENHAS_ALTERADAS = new ConcurrentHashMap<String, String>();

	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();

	private final Properties properties = new Properties();

	public WSAcessoService(InputStream propertiesStream, String endpointKey) {
		try {
			properties.load(propertiesStream);
		} catch (IOException e) {
			throw new SystemException(e, "Falha ao ler as propriedades do WSAcesso");
		}
	}

	/**
	 * @return a matrícula do usuário
	 */
	public String autentica(String login, String senha) throws WebserviceException {
		String chave = "usuario." + login + ".";
		String correta = SENHAS_ALTERADAS.containsKey(login) ? SENHAS_ALTERADAS.get(login) : properties.getProperty(chave + "senha");
		if (login == null || correta == null) {
			throw new WebserviceException("Usuário não encontrado: " + login);
		}
		if (!correta.equals(senha)) {
			throw new WebserviceException("Senha inválida.");
		}
		return properties.getProperty(chave + "matricula");
	}

	/**
	 * @return um novo token da autorização do usuário no sistema
	 */
	public String autoriza(String login, String senha, String siglaSistema) throws WebserviceException {
		autentica(login, senha);
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, new String[] { login, siglaSistema });
		return token;
	}

	public AutorizacaoAcesso consultaAutorizacao(String token, String siglaSistema) throws WebserviceException {
		String[] autorizacao = token == null ? null : TOKENS.get(token);
		if (autorizacao == null || !autorizacao[1].equals(siglaSistema)) {
			throw new WebserviceException("Token inválido.");
		}
		String login = autorizacao[0];
		String chave = "autorizacao." + siglaSistema + "." + login + ".";
		UsuarioAutorizado usuario = new UsuarioAutorizado(login, properties.getProperty("usuario." + login + ".nome"));
		AcessoData acesso = new AcessoData(funcionalidades(chave + "permitidas"), funcionalidades(chave + "negadas"));
		return new AutorizacaoAcesso(usuario, acesso);
	}

	private FuncionalidadeAutorizada[] funcionalidades(String chave) {
		String valor = properties.getProperty(chave, "").trim();
		String[] servicos = valor.isEmpty() ? new String[0] : valor.split(",");
		FuncionalidadeAutorizada[] result = new FuncionalidadeAutorizada[servicos.length];
		for (int i = 0; i < servicos.length; i++) {
			result[i] = new FuncionalidadeAutorizada(servicos[i].trim());
		}
		return result;
	}

	public void trocarSenha(String login, String senha, String novaSenha) throws WebserviceException {
		autentica(login, senha);
		SENHAS_ALTERADAS.put(login, novaSenha);
	}
}
