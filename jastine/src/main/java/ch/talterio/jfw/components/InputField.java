package ch.talterio.jfw.components;

import javax.swing.text.Document;

/** Another name of {@link ch.talterio.jfw.gui.InputField}. */
public class InputField extends ch.talterio.jfw.gui.InputField {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructors only forward; all behaviour comes from gui.InputField.
	 */
	public InputField() {
		super();
	}

	public InputField(int columns) {
		super(columns);
	}

	public InputField(Document document) {
		super(document);
	}

	/** Shows a stored value (the field is not dirty afterwards). */
	public void initText(String text) {
		loadValue(text);
	}
}
