/*
 * Subclass of the framework's JfwTextField that only forwards its constructors, so the same field
 * can be created under this package's name.
 */
package ch.talterio.jfw.ui;

import javax.swing.text.Document;

/** InputField of the framework under the name some parts import. */
public class InputField extends ch.talterio.jfw.widgets.JfwTextField {
	private static final long serialVersionUID = 1L;

	public InputField() {
		super();
	}

	public InputField(String text) {
		super(text);
	}

	public InputField(int columns) {
		super(columns);
	}

	public InputField(String text, int columns) {
		super(text, columns);
	}

	public InputField(Document document) {
		super(document);
	}

	/**
	 * Forwards the document, initial text and column count unchanged to the superclass.
	 */
	public InputField(Document document, String text, int columns) {
		super(document, text, columns);
	}
}
