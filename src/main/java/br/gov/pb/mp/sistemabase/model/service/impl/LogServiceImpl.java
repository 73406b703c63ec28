/*
 * Sends an audit record to the WSLog web service, tagged with the client IP of the current JSF
 * request and an operation name obtained from ThreadUtil for the given class. Errors in the IP
 * lookup or the web service call are only logged locally.
 */
package br.gov.pb.mp.sistemabase.model.service.impl;

import br.gov.pb.mp.framework.util.log.TipoOperacao;
import br.gov.pb.mp.framework.util.thread.ThreadUtil;
import br.gov.pb.mp.framework.web.http.RequestUtil;
import br.gov.pb.mp.framework.ws.log.WSLogService;
import br.gov.pb.mp.sistemabase.model.service.ILogService;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Serviço para registrar as operações do sistema através do WSLog.
 */
@Service
@Scope("session")
public class LogServiceImpl implements Serializable, ILogService {

	private static final long serialVersionUID = 1586251110738101711L;
	/**
	 * Created once per session bean from webservice.properties, loaded through the thread's
	 * context class loader, with the endpoint under webservice.wslog.endpoint.
	 */
	private WSLogService wsLogService = new WSLogService(Thread.currentThread().getContextClassLoader().getResourceAsStream("webservice.properties"),"webservice.wslog.endpoint");
	private static Log logger = LogFactory.getLog(LogServiceImpl.class);

	/**
	 * Método para retornar o IP do cliente.
	 * @return IP do cliente.
	 */
	public String getIP(){
		
		// Needs a JSF request in progress, since the servlet request comes from the current
		// FacesContext.
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		return RequestUtil.getIP(request);
	}

	/* (non-Javadoc)
	 * @see br.gov.pb.mp.sistemabase.model.service.ILogService#log(java.lang.String, java.lang.Class, br.gov.pb.mp.framework.util.log.TipoOperacao, java.lang.String)
	 */
	public void log(String matriculaUsuario, Class clazz, TipoOperacao tipoOperacao, String siglaSistema) {
		// Resolved before the try block, so an error here is not caught.
		String operation = ThreadUtil.getLastMethodNamed(clazz);
		try {
			String ip = getIP();
			// Any Throwable raised here is logged and swallowed, so a logging failure does not
			// break the operation being recorded.
			wsLogService.log(ip, siglaSistema, matriculaUsuario, null, null, operation, tipoOperacao.getOperacao(), null, null);
		} catch (Throwable e) {
			logger.error("Erro na execução do WSLog", e);
		}
		
	}
}
