package ch.talterio.jfw.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Text of an AHV number field: digits and dots only, at most 16 characters (756.nnnn.nnnn.nn). */
public class AhvNumberDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// A rejected insert is dropped whole, not cut down. Pasting 17 digits into an empty field
		// inserts nothing, and so does a single letter.
		if (str == null || !str.matches("[0-9.]*") || getLength() + str.length() > 16) {
			return;
		}
		super.insertString(offs, str, a);
	}
}
