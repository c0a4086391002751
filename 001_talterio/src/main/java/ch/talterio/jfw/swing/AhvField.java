package ch.talterio.jfw.swing;

import javax.swing.text.Document;

/** An input field for an AHV (social insurance) number. */
public class AhvField extends ch.talterio.jfw.gui.InputField {

	private static final long serialVersionUID = 1L;

	public AhvField(Document document) {
		// The document (e.g. an AhvDocument) decides what can be typed.
		super(document);
	}
}
