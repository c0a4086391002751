package ch.talterio.taxmodel;

import ch.talterio.jastine.model.FormInstance;

/**
 * The page of a form of the gr.jur model, shown and printed: the form's PDF page
 * ({@code daten/<code>[_<page>].pdf}, with the title and the field labels) with the page's fields
 * and tables (the framework's form page of the model data).
 */
public class FormPage extends ch.talterio.jastine.view.DataFormPage {

	private static final long serialVersionUID = 1L;

	public FormPage(FormInstance form, Integer page) {
		// Form and page are passed unchanged to DataFormPage.
		super(form, page);
	}
}
