package ch.talterio.jastine.element;

/**
 * A form instance of the tax model as programs 001 and 002 read it (the print and upload code):
 * its definition (code), its value and its print mode. Implemented by the model's form instances
 * ({@link ch.talterio.jastine.model.FormInstance}).
 */
public interface FormElement extends ch.talterio.jastine.elements.FormElement {

	/** The value of the form's element (e.g. 1 for a form marked to be sent). */
	Object getValue();

	/** Sets the print flags {@code mode} (2: the form is printed). */
	void setPrintMode(int mode);

	/** Forces the print flags {@code mode} (2: the form is printed). */
	void setPrintModeOverride(int mode);
}
