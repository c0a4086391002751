package ch.talterio.jastine.view;

import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.FormInstance;

/**
 * A form page shown in the main window's content: a zoomable form page (document pane) that is a
 * {@link FormPage} (the programs cast the current page to it to fit its zoom to the width).
 */
public abstract class FormPanel extends VisualFormPage implements FormPage {

	protected FormPanel(FormInstance form, Integer page) {
		super(form, page);
	}

	public ch.talterio.jastine.elements.FormElement getFormElement() {
		return getForm();
	}

	public int getPageNumber() {
		// Reports the inherited form id as the page number.
		return getFormId();
	}

	public java.awt.Component getComponent() {
		// The panel is its own component, so callers can add it to a container directly.
		return this;
	}
}
