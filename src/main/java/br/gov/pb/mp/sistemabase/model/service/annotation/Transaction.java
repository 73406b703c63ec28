package br.gov.pb.mp.sistemabase.model.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação utilizada para marcar um método de uma Facade como transacional.
 */
@Target({ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Transaction {

}
