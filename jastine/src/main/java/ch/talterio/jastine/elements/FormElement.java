package ch.talterio.jastine.elements;

import ch.talterio.jastine.FormDefinition;

/**
 * A form of the tax model (program 002's view): an instance of a form definition with its id and
 * title; {@link #clear()} empties its fields.
 */
public interface FormElement {

	String getId();

	String getTitle();

	FormDefinition getDefinition();

	void clear();

	/** Same as {@link #getDefinition()}. */
	default FormDefinition getForm() {
		// Only forwards, so changing getDefinition changes both.
		return getDefinition();
	}
}
