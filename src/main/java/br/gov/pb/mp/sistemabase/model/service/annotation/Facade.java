package br.gov.pb.mp.sistemabase.model.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotação utilizada para indicar que uma classe serve como uma Fachada.
 */
@Target({ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Facade {

}
