package ch.talterio.jastine.form;

/**
 * A shown page of a form, as the page history records it.
 */
public interface FormPage {

	/** @return the key of the form (instance) shown */
	String getFormKey();

	/** @return the page of the form (1-based) */
	int getPageNumber();
}
