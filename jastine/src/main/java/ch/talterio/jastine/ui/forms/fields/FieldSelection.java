package ch.talterio.jastine.ui.forms.fields;

import ch.talterio.jastine.element.FieldElement;

/** The field last selected in the form view (program 002's attachment dialog reads its defaults from it). */
public class FieldSelection {

	private final FieldElement element;

	/**
	 * The element is kept as given, null included.
	 */
	public FieldSelection(FieldElement element) {
		this.element = element;
	}

	public FieldElement getElement() {
		return element;
	}
}
