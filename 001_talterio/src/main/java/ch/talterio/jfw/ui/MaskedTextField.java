package ch.talterio.jfw.ui;

import javax.swing.text.Document;

/** An input field whose document formats the input (e.g. an AHV number). */
public class MaskedTextField extends ch.talterio.jfw.gui.InputField {

	private static final long serialVersionUID = 1L;

	/**
	 * The document does the formatting; the field only shows its content.
	 */
	public MaskedTextField(Document document) {
		super(document);
	}
}
