package br.gov.pb.mp.sistemabase.view.backingbean;

import br.gov.pb.mp.framework.util.io.ResourceUtil;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.view.report.RelatorioMBean;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Base for report beans. It builds the parameter maps that report templates read by key, so every
 * key name must match a variable defined in the report.
 */
public abstract class AbstractRelatorioBean extends RelatorioMBean {

    private static final long serialVersionUID = -674233035503843090L;

    /**
     * Método que retorna os parâmetros do relatório
     * 
     * @return parâmetros do relatório
     */
    public Map<String, Object> getParamRelatorio() {
        Map<String, Object> parametros = new HashMap<String, Object>();

        // Requires a current JSF request and a "logon" session entry with a logged-in user.
        // getParameter, unlike this method, tolerates their absence.
        FacesContext context = FacesContext.getCurrentInstance();
        Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
        ILogon autorizacao = (ILogon) sessionMap.get("logon");
        String nomeUsuario = autorizacao.getUsuarioLogado().getLogin();

        parametros.put("USUARIO", nomeUsuario);

        parametros.put("CNPJ", "00.000.000/0000-00");

        return parametros;
    }

    /**
     * Metódo que inicia o bean
     * 
     * @return String com o caminho da página para qual o fluxo deverá ser direcionado
     */
    public String iniciar() {
        init();
        // The outcome is "page." plus the simple class name, e.g. "page.MeuRelatorioBean".
        // Navigation rules depend on it, so renaming a subclass changes its outcome.
        return "page." + getClass().getSimpleName();
    }

    /**
     * Metódo que fornece o caminho padrão para a página inicial dentro da classe.
     * 
     * @return string com o caminho padrão para página inicial da classe.
     */
    public String inicio() {
        // For example "MeuRelatorioBean.inicio" for a subclass named MeuRelatorioBean.
        return getClass().getSimpleName() + ".inicio";
    }

    /**
     * Inicializa informações necessárias par o relatório
     */
    protected void init() {
    }

    public Map<String, Object> getParametrosRelatorio() {
        Map<String, Object> parametros = new HashMap<String, Object>();

        FacesContext context = FacesContext.getCurrentInstance();
        Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();

        ILogon autorizacao = (ILogon) sessionMap.get("logon");
        String nomeUsuario = autorizacao.getUsuarioLogado().getLogin();

        // FILENAME and TITULO5 both receive this same empty title.
        String titulo = "";

        // chaves das variáveis definidas no relatório padrão
        parametros.put("FILENAME", titulo);
        parametros.put("TITULO1", "ENTIDADE EXEMPLO");
        parametros.put("TITULO2", "ORGAO EXEMPLO");
        parametros.put("TITULO3", "DIRETORIA DE PATRIMÔNIO");
        parametros.put("TITULO4", "SISTEMA DE GESTÃO DE QUALIDADE TOTAL");
        parametros.put("TITULO5", titulo);
        parametros.put("CNPJ", "00.000.000/0000-00");
        parametros.put("USUARIO", nomeUsuario);

        return parametros;
    }

    /**
     * Fills the given map, or a new one when null, and returns that same map. Entries the caller
     * already set under these keys are overwritten.
     */
    public Map<String, Object> getParameter(Map<String, Object> parametros) {
        if (parametros == null) {
            parametros = new HashMap<String, Object>();
        }

        URL reportURL = ResourceUtil.getResource("classpath:/reports");
        // REPORT_PATH is the path part of the classpath URL of the reports folder.
        String reportDir = reportURL.getFile();

        // retorna o diretório onde se encontram
        // os relatórios (*.jasper)
        parametros.put("REPORT_PATH", reportDir);

        FacesContext context = FacesContext.getCurrentInstance();
        Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();

        ILogon autorizacao = (ILogon) sessionMap.get("logon");

        // USUARIO falls back to an empty string when the logon, user or login is missing, so the
        // template always gets the key.
        if ((autorizacao != null) && (autorizacao.getUsuarioLogado() != null)
                && (autorizacao.getUsuarioLogado().getLogin() != null)) {
            String nomeUsuario = autorizacao.getUsuarioLogado().getLogin();
            parametros.put("USUARIO", nomeUsuario);
        } else {
            parametros.put("USUARIO", "");
        }

        String titulo = "";

        // chaves das variáveis definidas no relatório padrão
        parametros.put("FILENAME", titulo);
        parametros.put("TITULO1", "ENTIDADE EXEMPLO");
        parametros.put("TITULO2", "ORGAO EXEMPLO");
        parametros.put("TITULO3", "DIRETORIA DE PATRIMÔNIO");
        parametros.put("TITULO4", "SISTEMA DE GESTÃO DE QUALIDADE TOTAL");
        parametros.put("TITULO5", titulo);
        parametros.put("CNPJ", "00.000.000/0000-00");
        parametros.put("NOME_LOGO", "mppblogo.jpg");

        parametros.put("EXERCICIO", "EXERCÍCIO 2011");

        return parametros;
    }

    /**
     * Same parameters in a fresh map.
     */
    public Map<String, Object> getParameter() {
        return getParameter(null);
    }


}
