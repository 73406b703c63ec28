/*
 * Stand-in for RichFaces 3's org.richfaces.event.DataScrollerEvent, which no package
 * registry serves: written from the callers in sistemabase.
 */
package org.richfaces.event;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Evento de um datascroller: a página pedida (first, previous, next, last, fastrewind,
 * fastforward ou um número).
 */
public class DataScrollerEvent extends ActionEvent {

	private static final long serialVersionUID = 1L;

	private final String newScrolVal;

	public DataScrollerEvent(UIComponent component, String newScrolVal) {
		super(component);
		this.newScrolVal = newScrolVal;
	}

	public String getNewScrolVal() {
		return newScrolVal;
	}
}
