package ch.talterio.jastine.view;

import ch.talterio.jastine.model.FormInstance;

import java.awt.Component;

/** A shown form page (program 003's name of {@link FormPage}) with the form it shows. */
public interface DocumentView extends FormPage {

	FormInstance getDocument();

	/**
	 * These defaults map this interface's names onto FormPage's, so implementers only add
	 * getDocument and getState.
	 */
	default Component getViewComponent() {
		return getComponent();
	}

	default int getCurrentPage() {
		return getPageNumber();
	}

	/** The work state of the shown document (4: the main form HA's special state). */
	int getState();

	/** Same as {@link #getDocument()}. */
	default FormInstance getDocumentInstance() {
		return getDocument();
	}
}
