package ch.talterio.jfw.ui;

import javax.swing.text.JTextComponent;

/** Limits the number of characters a text field takes. */
public class InputLimiter {

	public static void limit(JTextComponent field, int maxLength) {
		// The field gets a new document: set it before putting in text or adding document
		// listeners.
		field.setDocument(new ch.talterio.jfw.gui.LimitedDocument(maxLength));
	}
}
