package ch.talterio.jfw.components;

import javax.swing.text.Document;

/** An input field for an e-mail address. */
public class EmailField extends InputField {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds no checks of its own; the behaviour comes from InputField.
	 */
	public EmailField() {
		super();
	}

	public EmailField(Document document) {
		super(document);
	}
}
