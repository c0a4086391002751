/*
 * A subclass of the framework's TextField whose six constructors forward text, column count and
 * document unchanged to the matching superclass constructor, adding no state or behaviour.
 */
package ch.talterio.jfw.gui;

import javax.swing.text.Document;

/** InputField of the framework under the name some parts import. */
public class BaseTextField extends ch.talterio.jfw.gui.TextField {
	private static final long serialVersionUID = 1L;

	public BaseTextField() {
		super();
	}

	public BaseTextField(String text) {
		super(text);
	}

	public BaseTextField(int columns) {
		super(columns);
	}

	public BaseTextField(String text, int columns) {
		super(text, columns);
	}

	public BaseTextField(Document document) {
		super(document);
	}

	public BaseTextField(Document document, String text, int columns) {
		super(document, text, columns);
	}
}
