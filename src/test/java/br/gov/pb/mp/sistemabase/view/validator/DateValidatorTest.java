/*
 * Checks that DateValidator rejects a date outside the year given in the component's "year"
 * attribute, with a message naming that year, and skips the check when the attribute is absent.
 * The FacesContext argument is null in every call.
 */
package br.gov.pb.mp.sistemabase.view.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.faces.component.UIInput;
import javax.faces.validator.ValidatorException;

import org.junit.Test;

public class DateValidatorTest {

	private final DateValidator validator = new DateValidator();

	@Test
	public void dataForaDoExercicio() {
		UIInput campo = new UIInput();
		campo.getAttributes().put("year", "2024");
		// 31 December is the last day that passes, and 1 January of the next year is the first
		// that fails.
		validator.validate(null, campo, new GregorianCalendar(2024, Calendar.DECEMBER, 31).getTime());
		try {
			validator.validate(null, campo, new GregorianCalendar(2025, Calendar.JANUARY, 1).getTime());
			fail();
		} catch (ValidatorException e) {
			assertEquals("Data não pertence ao exercício 2024", e.getFacesMessage().getSummary());
		}
	}

	@Test
	public void semAnoNaoVerifica() {
		// With no year attribute even a date in 1900 passes.
		validator.validate(null, new UIInput(), new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime());
	}
}
