/*
 * Base class for JSF backing beans, with helpers that all work through the current FacesContext. A
 * message key is looked up first in the application message bundle and then in a default bundle.
 * The text is formatted with a pt-BR MessageFormat, then either queued as a global FacesMessage or
 * stored as a request attribute for a client id. Login state lives in the session under "logon"
 * and drives authorization checks and facade setup. Other helpers build SelectItem lists from
 * entities, drive PagedList paging, copy request parameters into objects and stream byte
 * downloads.
 */
package br.gov.pb.mp.sistemabase.view.backingbean;

import br.gov.pb.mp.framework.persistence.entities.AbstractEntity;
import br.gov.pb.mp.framework.persistence.exception.BusinessRuleException;
import br.gov.pb.mp.framework.persistence.exception.ValidationException;
import br.gov.pb.mp.framework.persistence.paging.PagedList;
import br.gov.pb.mp.framework.util.exception.MessageException;
import br.gov.pb.mp.framework.util.reflection.Bean;
import br.gov.pb.mp.framework.util.string.StringUtils;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;
import br.gov.pb.mp.sistemabase.model.entities.Usuario;
import br.gov.pb.mp.sistemabase.model.service.AbstractFacade;
import br.gov.pb.mp.sistemabase.view.el.ElFunctions;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.proxy.HibernateProxy;
import org.richfaces.event.DataScrollerEvent;

public abstract class AbstractBackingBean implements Serializable {

	private static final String ERROR_GENERAL = "error.general";

	/**
	 * Fixed locale for bundle lookup and MessageFormat formatting, whatever the request locale is.
	 */
	private static Locale LOCALE = new Locale("pt", "BR");

	protected static String SUCCESS = "success";

	protected static String ERROR = "error";

	protected static String POPUP = "popup";

	private static Logger logger = Logger.getLogger(AbstractBackingBean.class);

	public void addMessage(String messageKey) {
		addMessage(messageKey, new Object[] {});
	}

	protected void removeAutorizacao() {
		removeFromSession("logon");
	}

	/**
	 * Returns null when no logon is stored; otherwise it asks the stored ILogon.
	 */
	public Usuario getUsuarioLogado(){
		ILogon logon = (ILogon) getFromSession("logon");

		if(logon == null)
			return null;

		return logon.getUsuarioLogado();
	}

	public void destroySession(){
		FacesContext fc = FacesContext.getCurrentInstance();
		// getSession(false) creates no session, so nothing happens when none exists.
		HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
		if (session != null) {
			session.invalidate();
		}
	}

	/**
	 * LOGIN is written only when the logon, its user and that user's login are all non-null; a
	 * null logon removes the logon attribute through putIntoSession.
	 */
	protected void putAutorizacao(ILogon logon) {
		if(logon != null && logon.getUsuarioLogado() != null && logon.getUsuarioLogado().getLogin() != null){
			putIntoSession("LOGIN", logon.getUsuarioLogado().getLogin());
		}

		putIntoSession("logon", logon);
	}

	public ILogon getLogon(){
		return (ILogon) getFromSession("logon");
	}

	public void addMessage(String messageKey, Object[] params) {
		addMessage(messageKey, params, null);
	}

	/**
	 * Looks up and formats the text, upper-cases its first letter and emits it at INFO; a null
	 * clientId makes the message global.
	 */
	public void addMessage(String messageKey, Object[] params, String clientId) {
		String message = getMessageResourceString(messageKey, params);
		message = StringUtils.firstUpper(message);

		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_INFO, message, message);
		addFacesMessage(clientId, facesMessage);
	}

	public void addWarning(String messageKey) {
		addAviso(messageKey, new Object[] {});
	}

	public void addWarning(String messageKey, Object[] params) {
		addAviso(messageKey, params);
	}

	public void addAviso(String messageKey, String clientId) {
		addAviso(messageKey, new Object[] {}, clientId);
	}

	public void addAviso(String messageKey) {
		addAviso(messageKey, (String) null);
	}

	public void addAviso(String messageKey, Object[] params) {
		addAviso(messageKey, params, null);
	}

	/**
	 * Same flow as the INFO variant, but at WARN severity.
	 */
	public void addAviso(String messageKey, Object[] params, String clientId) {
		String message = getMessageResourceString(messageKey, params);
		message = StringUtils.firstUpper(message);

		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, message, message);
		addFacesMessage(clientId, facesMessage);
	}

	public void addError(String messageKey) {
		addError(messageKey, null);
	}

	/**
	 * Formats with an empty argument array, so placeholders such as {0} stay in the text as
	 * written.
	 */
	public void addError(String messageKey, String clientId) {
		String message = getMessageResourceString(messageKey, new Object[] {});
		message = StringUtils.firstUpper(message);

		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message);
		addFacesMessage(clientId, facesMessage);
	}

	/**
	 * A null key adds a global FacesMessage. Otherwise only the detail text goes into the request
	 * under key plus _MESSAGES, so a later message for the same key replaces the earlier one;
	 * clientId form gives attribute form_MESSAGES.
	 */
	private void addFacesMessage(String chaveInterface, FacesMessage facesMessage) {
		if(chaveInterface == null) {
			FacesContext context = FacesContext.getCurrentInstance();
			context.addMessage(null, facesMessage);
		} else {
			putIntoRequest(chaveInterface + "_MESSAGES", facesMessage.getDetail());
		}
	}

	public String addException(Exception e) {
		return addException(e, null);
	}

	/**
	 * One level of wrapping is undone: if e is neither BusinessRuleException nor
	 * ValidationException but its direct cause is, the cause supplies key, parameters and
	 * severity. Those two classes give WARN and every other exception gives ERROR. The
	 * conversation is kept and the final text is returned.
	 */
	public String addException(Exception e, String clientId) {
		if(e != null && !isSystemException(e) && e.getCause() != null && isSystemException((Exception) e.getCause())){
			e = (Exception) e.getCause();
		}
		String messageKey = getKey(e);
		Object[] params = getParameters(e);
		String message = getMessageResourceString(messageKey, params);
		message = StringUtils.firstUpper(message);

		FacesMessage facesMessage;
		if(isSystemException(e)){
			facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, message, message);
		} else {
			facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message);
		}

		addFacesMessage(clientId, facesMessage);
		keepConversation();

		return message;
	}

	/**
	 * Compares exact classes, so subclasses of these two types count as ordinary errors.
	 */
	private boolean isSystemException(Exception e){
		if(e == null)
			return false;
		return e.getClass().equals(BusinessRuleException.class) || e.getClass().equals(ValidationException.class);
	}

	/**
	 * Only a MessageException carries parameters; any other exception is formatted with an empty
	 * array.
	 */
	private Object[] getParameters(Exception e){
		if(e instanceof MessageException){
			return ((MessageException) e).getParameters();
		}
		return new Object[] {};
	}

	/**
	 * Other exceptions use their message text as the bundle key. A null message falls back to
	 * error.general, and text with no bundle entry is shown in brackets.
	 */
	private String getKey(Exception e) {
		if(e instanceof MessageException){
			return ((MessageException) e).getKey();
		} else{
			if(e instanceof NullPointerException){
				logger.error(e);
			}
			return e.getMessage();
		}
	}

	/**
	 * Lookup order is the application's configured message bundle, then
	 * messages.DefaultApplicationResources, then the key in brackets; key x.y missing from both
	 * gives [x.y].
	 */
	protected String getMessageResourceString(String key, Object[] params){
		if(key == null){
			key = ERROR_GENERAL;
		}
		String defaultBundleName = "messages.DefaultApplicationResources";
		String text = null;
		FacesContext context = FacesContext.getCurrentInstance();
		String systemBundleName = context.getApplication().getMessageBundle();

		ResourceBundle systemBundle = ResourceBundle.getBundle(systemBundleName, LOCALE, getCurrentClassLoader());
		text = getMessageString(systemBundle, key, params);

		if(text == null){
			ResourceBundle defaultBundle = ResourceBundle.getBundle(defaultBundleName, LOCALE, getCurrentClassLoader());
			text = getMessageString(defaultBundle, key, params);
		}

		if(text == null){
			text = "[" + key + "]";
		}

		return text;
	}

	/**
	 * Returns null for a missing key or a null argument, so the caller can try the next bundle.
	 * Non-null params, even an empty array, send the text through MessageFormat, so single quotes
	 * in bundle text act as quoting.
	 */
	private String getMessageString(ResourceBundle bundle, String key, Object[] params){
		String text = null;
		try {
			text = bundle.getString(key);
		} catch(MissingResourceException e){
			text = null;
		} catch(NullPointerException e){
			text = null;
		}

		if(text != null && params != null){
			MessageFormat mf = new MessageFormat(text, LOCALE);
			text = mf.format(params, new StringBuffer(), null).toString();
		}
		return text;
	}

	/**
	 * Prefers the thread context loader and falls back to the loader of the runtime class when
	 * none is set.
	 */
	protected ClassLoader getCurrentClassLoader() {
	    ClassLoader loader = Thread.currentThread().getContextClassLoader();
	    if ( loader == null ) {
	        loader = getClass().getClassLoader();
	    }
	    return loader;
	}

	protected void removeFromSession(String attributeName) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.getExternalContext().getSessionMap().remove(attributeName);
	}

	/**
	 * A null object removes the attribute instead of storing null.
	 */
	protected void putIntoSession(String attributeName, Object object) {
	    FacesContext context = FacesContext.getCurrentInstance();
	    if (object == null) {
	    	context.getExternalContext().getSessionMap().remove(attributeName);
	    } else {
		    context.getExternalContext().getSessionMap().put(attributeName, object);
		}
	}

	protected void putIntoRequest(String attributeName, Object object) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.getExternalContext().getRequestMap().put(attributeName, object);
	}

	protected Object getFromSession(String attributeName){
		FacesContext context = FacesContext.getCurrentInstance();
		return context.getExternalContext().getSessionMap().get(attributeName);
	}

	protected Object getFromRequest(String attributeName){
		FacesContext context = FacesContext.getCurrentInstance();
		return context.getExternalContext().getRequestMap().get(attributeName);
	}

	protected String getParam(String name) {
		FacesContext context = FacesContext.getCurrentInstance();
		return context.getExternalContext().getRequestParameterMap().get(name);
	}

	/**
	 * Passes the session's logon and its usuario_logado attribute to the facade; either may be
	 * null and is passed on as is.
	 */
	@SuppressWarnings("unchecked")
	public void setSessionMap(AbstractFacade facade){
		FacesContext context = FacesContext.getCurrentInstance();
		Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
		ILogon autorizacao = (ILogon) sessionMap.get("logon");
		facade.setAutorizacao(autorizacao);

		Object usuario = getUsuario();
		if(usuario == null){
			System.out.println("Usuário a ser utilizado pelos facades/services não foi encontrado. Deixando nulo.");
		}
		facade.setUsuario(usuario);
	}

	public Object getUsuario(){
		FacesContext context = FacesContext.getCurrentInstance();
		@SuppressWarnings("unchecked")
		Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
		return sessionMap.get("usuario_logado");
	}

	/**
	 * Acts only for a DataScrollerEvent on a PagedList. The fast buttons move one page, like next
	 * and previous. Any other value is parsed as a page number, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public void actionEvent(ActionEvent event, List list){
		if(event instanceof DataScrollerEvent && list instanceof PagedList){
			PagedList pagedList = (PagedList) list;
			DataScrollerEvent ds = (DataScrollerEvent) event;
			String nextVal = ds.getNewScrolVal();
			if(nextVal.equals("first")){
				pagedList.firstPage();
			} else if(nextVal.equals("last")){
				pagedList.lastPage();
			} else if(nextVal.equals("next")){
				pagedList.nextPage();
			} else if(nextVal.equals("previous")){
				pagedList.previousPage();
			} else if(nextVal.equals("fastrewind")){
				pagedList.previousPage();
			} else if(nextVal.equals("fastforward")){
				pagedList.nextPage();
			} else{
				pagedList.setCurrentPage(new Integer(nextVal));
			}
		}
	}

	protected void keepConversation(){
		FacesContext context = FacesContext.getCurrentInstance();
		context.getExternalContext().getRequestMap().put("keepConversation", "keepConversation");
	}

	public List<SelectItem> select(List list, String props){
		return select(list, props, null);
	}

	/**
	 * Only AbstractEntity elements become items, with the id as value and the label from
	 * ElFunctions.objExpression over props. Ids in disableList are shown disabled, and other
	 * elements are skipped.
	 */
	public List<SelectItem> select(List list, String props, List<Long> disableList){
		List<SelectItem> itens = new ArrayList<SelectItem>();

		for (Object obj : list) {
			if(obj instanceof AbstractEntity){
				AbstractEntity entity = (AbstractEntity) obj;

				Long id = entity.getId();

				SelectItem item = new SelectItem(id, ElFunctions.objExpression(entity, props));
				if(disableList != null && disableList.contains(id)){
					item.setDisabled(true);
				}

				itens.add(item);
			}
		}

		return itens;
	}

	public List<SelectItem> getSelect(List list, String props) {
		return select(list, props);
	}

	/**
	 * The element class comes from the first element alone: a Hibernate proxy yields its
	 * persistent class, an entity yields its entityClass(). A null or empty list comes back
	 * unchanged.
	 */
	public List copyPropertiesList(List list, List<String> allowedProperties){
		if(list == null || list.isEmpty()){
			return list;
		}
		Object first = list.get(0);
		Class actualClass = null;
		if(first instanceof HibernateProxy){
			actualClass = ((HibernateProxy) first).getHibernateLazyInitializer().getPersistentClass();
		} else if(first instanceof AbstractEntity){
			actualClass = ((AbstractEntity) first).entityClass();
		} else {
			actualClass = first.getClass();
		}
		return Bean.copyPropertiesList(actualClass, list, allowedProperties);
	}

	public List copyPropertiesList(List list, String... allowedProperties){
		return copyPropertiesList(list, Arrays.asList(allowedProperties));
	}

	/**
	 * Streams bytes as an attachment and marks the response complete, so JSF renders no view. With
	 * null or empty bytes nothing is written, but the response is still completed; IO errors are
	 * only printed.
	 */
	public static void setBytes(byte[] bytes, String mimeType, String filename){
	    HttpServletResponse servletResponse = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();
		if(bytes != null && bytes.length > 0){
		    servletResponse.setContentType(mimeType);
		    servletResponse.setContentLength(bytes.length);
		    servletResponse.setHeader("Content-disposition", "attachment; filename=\"" + filename + "\"");
		    try {
		    	ServletOutputStream outputStream = servletResponse.getOutputStream();
				outputStream.write(bytes, 0, bytes.length);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    FacesContext.getCurrentInstance().responseComplete();

	}


	public boolean hasAuth(String name){
		ILogon autorizacao = (ILogon) getFromSession("logon");
		return autorizacao != null && autorizacao.hasAuth(name);
	}

	/**
	 * A null action outcome keeps JSF on the current view, so these work as no-op actions.
	 */
	public String reload(){
		return null;
	}

	public String dummy(){
		return null;
	}

	public String vazio(){
		return null;
	}

	/**
	 * Sets on obj each property named by a request parameter under prefix plus a dot, using string
	 * values. Prefix filtro with parameter filtro.nome=abc sets nome to abc. A null prefix returns
	 * null, not obj.
	 */
	public Object getParamProperties(Object obj, String prefix){
		if(prefix == null){
			return null;
		}
		prefix = prefix + ".";
		FacesContext context = FacesContext.getCurrentInstance();
		@SuppressWarnings("unchecked")
		Map<String, String> map = context.getExternalContext().getRequestParameterMap();
		for (String key : map.keySet()) {
			if(key.startsWith(prefix)){
				String property = key.substring(prefix.length());
				String value = map.get(key);
				Bean.setProperty(obj, property, value);
			}
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public boolean listContains(List list, Long id){
		if(list == null || id == null){
			return false;
		}

		for (Object obj : list) {
			if(obj instanceof AbstractEntity){
				AbstractEntity entity = (AbstractEntity) obj;
				if(entity.getId().equals(id)){
					return true;
				}
			}
		}

		return false;
	}

	public String forward(Class clazz, String metodo) {
		return clazz.getSimpleName() + "." + metodo;
	}
	
	/**
	 * Builds an outcome as simple class name, dot, method; forward("salvar") in a subclass FooBean
	 * gives FooBean.salvar, because getClassName uses the runtime class.
	 */
	public String forward(String metodo) {
		return getClassName() + "." + metodo;
	}
	
	public String getClassName() {
		return getClass().getSimpleName();
	}
	
	public String getServerAddress(){
		HttpServletRequest request = (HttpServletRequest) 
				FacesContext.getCurrentInstance().getExternalContext().getRequest();

		return "https://" + request.getServerName() + ":" + request.getServerPort();
	}
	
	/**
	 * Only a PagedList is updated; a missing page parameter means page 1.
	 */
	protected void pageUpdate(List list){
		if(list instanceof PagedList){
			String page = getParam("page");
			if(page == null){
				page = "1";
			}
			((PagedList) list).pageEvent(page);
		}
	}
}
