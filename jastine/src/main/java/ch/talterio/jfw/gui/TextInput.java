/*
 * Gives BaseTextField another class name: each of the six constructors hands its text, column
 * count or Document unchanged to the matching BaseTextField constructor.
 */
package ch.talterio.jfw.gui;

import javax.swing.text.Document;

/** InputField of the framework under the name some parts import. */
public class TextInput extends ch.talterio.jfw.gui.BaseTextField {
	private static final long serialVersionUID = 1L;

	public TextInput() {
		super();
	}

	public TextInput(String text) {
		super(text);
	}

	public TextInput(int columns) {
		super(columns);
	}

	public TextInput(String text, int columns) {
		super(text, columns);
	}

	public TextInput(Document document) {
		super(document);
	}

	public TextInput(Document document, String text, int columns) {
		super(document, text, columns);
	}
}
