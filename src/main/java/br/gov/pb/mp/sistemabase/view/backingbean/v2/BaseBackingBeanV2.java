package br.gov.pb.mp.sistemabase.view.backingbean.v2;

import br.gov.pb.mp.framework.persistence.hibernate.manager.annotation.Ignore;
import br.gov.pb.mp.framework.util.reflection.Bean;
import br.gov.pb.mp.sistemabase.model.service.AbstractFacade;
import br.gov.pb.mp.sistemabase.view.backingbean.AbstractBackingBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseBackingBeanV2 extends AbstractBackingBean {

    private static final long serialVersionUID = 1L;

    protected static final String OBJECT_ID = "OBJECT_ID";

    // STATE

    public String inicio() {
        // Order: outcome, title, bean name in session, then the session object is cleared.
        String path = forward("inicio");
        setTitle("inicio");
        setBeanName();
        limpaObjetoDeSessao();
        return path;
    }

    /**
     * Método que retorna a chave do Objeto armazenado na sessão.
     */
    protected String getSessionObjectKey() {
        // One key shared by all beans, so a bean storing itself overwrites any other bean's stored
        // object.
        return "SESSION_OBJECT";
    }

    /**
     * Método que limpa da sessão o objeto do contexto.
     */
    protected void limpaObjetoDeSessao() {
        limpaObjetoDeSessao(getSessionObjectKey());
    }

    /**
     * Método que limpa os objetos da sessão para outras chaves.
     * 
     * @param keys
     */
    protected void limpaObjetoDeSessao(String... keys) {
        if (keys != null) {
            for (String key : keys) {
                super.putIntoSession(key, null);
            }
        }
    }

    /**
     * Callback executado ao carregar o objeto vindo da sessão. Deve ser implementado onde se deseja fazer alguma ação depois de carregar o objeto atual. Por default, não faz nada.
     * 
     * @param objeto Objeto da sessão carregado (this)
     */
    protected void initSessionObject(Object objeto) {
    }

    /**
     * Vai para o inicio
     */
    public String voltar() {
        setTitle("voltar");
        return voltarForward();
    }

    /**
     * Customiza o método do forward. Método deve ser sobrescrito para que efetivamente seja customizado.
     */
    protected String voltarForward() {
        return this.inicio();
    }

    /**
     * Método setado o Title para preencher o cabeçalho corretamente.
     * 
     * @param subtitleKeyPart
     */
    protected void setTitle(String subtitleKeyPart) {
        // Este método deve obrigatoriamente ser sobrescrito para que seja setado o valor correto para a variável MBean.title
    }

    protected void setBeanName() {
        putIntoSession("BEAN_NAME", this.getClass().getSimpleName());
    }

    protected void setSessionObject(Object obj) {
        super.putIntoSession(getSessionObjectKey(), obj);
    }

    public Object getSessionObject() {
        return super.getFromSession(getSessionObjectKey());
    }

    /**
     * Rejects null and the literal text "null".
     */
    public boolean validSuggestion(Object suggestion) {
        return (suggestion != null) && !suggestion.equals("null");
    }

    @PostConstruct
    public void inicializacao() {
        // Restores state saved by manterAtributosSessao. Properties are copied only when the
        // stored object is of this bean's class or a subclass. A null properties map copies
        // nothing.
        Object obj = getSessionObject();
        Map<String, Object> propriedades = Bean.getPropertiesMap(obj, new Class[] { Ignore.class, Autowired.class });
        if (propriedades == null) {
            return;
        }
        Class clazz = (Class) propriedades.get("class");
        if (!this.getClass().isAssignableFrom(clazz)) {
            return;
        }
        for (String propName : propriedades.keySet()) {
            if (propName.equals("class")) {
                continue;
            }
            Object objeto = propriedades.get(propName);
            // Null values are skipped, so they never clear this instance's defaults.
            if (objeto == null) {
                continue;
            }
            try {
                Field field = Bean.getField(clazz, propName);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                Autowired autowired = field.getAnnotation(Autowired.class);
                // caso tenha um autowired não é necessário realizar a configuração
                if (autowired == null) {
                    String methodSetterName = Bean.getMethodSetterName(propName);
                    Method method = Bean.getMethodByName(this.getClass(), methodSetterName);
                    if (method != null) {
                        Bean.setProperty(this, propName, objeto);
                    }
                }
            } catch (Exception e) {
                // A failure on one property is printed, and the remaining properties are still
                // copied.
                e.printStackTrace();
            }
        }
    }

    public void manterAtributosSessao() {
        setSessionObject(this);
    }

    // repassa o mapa de sessão às fachadas declaradas na classe
    @PostConstruct
    protected void setupAutorizacao() throws IllegalArgumentException, IllegalAccessException {
        // getDeclaredFields sees only fields declared in the concrete class, not those inherited
        // from superclasses, so only facades declared there receive the session map.
        Field[] fields = this.getClass().getDeclaredFields();
        if (fields == null) {
            return;
        }
        for (Field field : fields) {
            if (AbstractFacade.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                AbstractFacade facade = (AbstractFacade) field.get(this);
                super.setSessionMap(facade);
            }
        }
    }

}
