package br.gov.pb.mp.sistemabase.model.service.annotation;

import br.gov.pb.mp.sistemabase.persistence.service.PersistenceService;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * Envolve cada bean marcado com {@link Facade} para que os seus métodos marcados com
 * {@link Transaction} executem numa transação do PersistenceService: commit ao final,
 * rollback quando o método ou o commit lançam exceção, que segue para quem chamou.
 */
@Component
public class FacadeTransactionPostProcessor implements BeanPostProcessor {

	/**
	 * Resolved at each transactional call, so the PersistenceService bean need not exist when this
	 * processor is built.
	 */
	private final ObjectProvider<PersistenceService> persistenceService;

	public FacadeTransactionPostProcessor(ObjectProvider<PersistenceService> persistenceService) {
		this.persistenceService = persistenceService;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) {
		if (AnnotationUtils.findAnnotation(bean.getClass(), Facade.class) == null) {
			return bean;
		}
		ProxyFactory proxyFactory = new ProxyFactory(bean);
		// A subclass proxy, so the facade can still be looked up and injected by its own class.
		proxyFactory.setProxyTargetClass(true);
		proxyFactory.addAdvice(new MethodInterceptor() {
			public Object invoke(MethodInvocation invocation) throws Throwable {
				// Methods without Transaction run untouched. Calls a facade makes to its own
				// methods bypass this proxy and open no transaction.
				if (AnnotationUtils.findAnnotation(invocation.getMethod(), Transaction.class) == null) {
					return invocation.proceed();
				}
				PersistenceService service = persistenceService.getObject();
				service.beginTransaction();
				try {
					Object retorno = invocation.proceed();
					service.commit();
					return retorno;
				} catch (Throwable e) {
					service.rollback();
					throw e;
				}
			}
		});
		return proxyFactory.getProxy();
	}
}
