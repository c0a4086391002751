package ch.talterio.jastine.fields;

import javax.swing.text.Document;

/** Input field of an AHV number (756.nnnn.nnnn.nn), on the document that limits its input. */
public class AhvNumberField extends ch.talterio.jfw.gui.InputField {
	private static final long serialVersionUID = 1L;

	/**
	 * The given document alone decides what input is accepted; the field sets no limit of its own.
	 */
	public AhvNumberField(Document document) {
		setDocument(document);
	}
}
