package ch.talterio.jastine.view;

import ch.talterio.jastine.elements.FormElement;

import java.awt.Component;

/**
 * A page of a form as shown in the main window (program 002's view): the form, the page number
 * (from 1) and the component that shows it.
 */
public interface FormPage {

	/**
	 * The form this page shows.
	 */
	FormElement getFormElement();

	int getPageNumber();

	Component getComponent();

	/** Part 003's name of {@link #getFormElement()}. */
	default FormElement getForm() {
		// Same value as getFormElement(), so implementers only provide that one.
		return getFormElement();
	}
}
