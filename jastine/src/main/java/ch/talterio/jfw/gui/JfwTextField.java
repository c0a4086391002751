package ch.talterio.jfw.gui;

import javax.swing.text.Document;

/** InputField of the framework under the name some parts import. */
public class JfwTextField extends ch.talterio.jfw.widgets.JfwTextField {
	private static final long serialVersionUID = 1L;

	public JfwTextField() {
		super();
	}

	public JfwTextField(String text) {
		super(text);
	}

	public JfwTextField(int columns) {
		super(columns);
	}

	public JfwTextField(String text, int columns) {
		super(text, columns);
	}

	public JfwTextField(Document document) {
		super(document);
	}

	public JfwTextField(Document document, String text, int columns) {
		super(document, text, columns);
	}
}
