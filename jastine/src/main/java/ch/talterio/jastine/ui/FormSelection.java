package ch.talterio.jastine.ui;

import ch.talterio.jastine.model.FormInstance;

/** The form shown in the form view: its instance, name and the index of its element (row). */
public class FormSelection {

	private final FormInstance form;

	/**
	 * form must not be null, since every getter dereferences it.
	 */
	public FormSelection(FormInstance form) {
		this.form = form;
	}

	public FormInstance getFormElement() {
		return form;
	}

	/** The form's code (e.g. "HA"). */
	public String getName() {
		// Null when the instance has no form definition.
		return form.getForm() == null ? null : form.getForm().getName();
	}

	/** The index of the form's element among its parent's (the row of a table form; -1 for none). */
	public int getIndex() {
		// -1 when the instance has no element, so it is not attached to a parent.
		return form.getElement() == null ? -1 : form.getElement().getIndex();
	}
}
