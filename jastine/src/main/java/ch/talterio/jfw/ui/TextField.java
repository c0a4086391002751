package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.InputField;
import javax.swing.text.Document;

/** InputField of the framework under the name some parts import. */
public class TextField extends ch.talterio.jfw.swing.TextField {
	private static final long serialVersionUID = 1L;

	public TextField() {
		super();
	}

	public TextField(String text) {
		super(text);
	}

	public TextField(int columns) {
		super(columns);
	}

	public TextField(String text, int columns) {
		super(text, columns);
	}

	public TextField(Document document) {
		super(document);
	}

	public TextField(Document document, String text, int columns) {
		super(document, text, columns);
	}
}
