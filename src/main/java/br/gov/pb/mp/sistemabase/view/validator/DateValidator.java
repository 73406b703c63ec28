/*
 * JSF validator that checks a date input against the year in the component's year attribute,
 * rejecting it with a message naming that year when Validacao.validarData returns false.
 */
package br.gov.pb.mp.sistemabase.view.validator;

import br.gov.pb.mp.framework.util.string.StringUtils;
import br.gov.pb.mp.framework.util.validacao.Validacao;

import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class DateValidator implements Validator {

   public void validate(FacesContext facesContext, UIComponent component, Object value) throws ValidatorException {

      Long year = StringUtils.getLong(component.getAttributes().get("year"));

      // Without a usable year attribute the value is accepted unchecked.
      if (year == null) {
          return;
      }

        Date inputValue = (Date) value;

        if (Validacao.validarData(inputValue, year.intValue()) == false) {
          FacesMessage facesMessage = new FacesMessage("Data n\u00e3o pertence ao exerc\u00edcio " + year, "message");
          throw new ValidatorException(facesMessage);
        }
   }
}
