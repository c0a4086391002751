package ch.talterio.jfw.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Text document that takes at most the given number of characters. */
public class LimitedDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	/** Mode: letters are turned to upper case (e.g. country codes). */
	public static final int UPPER_CASE = 1;

	private int maxLength;
	private int mode;

	public LimitedDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	public LimitedDocument(int maxLength, int mode) {
		this.maxLength = maxLength;
		this.mode = mode;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) return;
		// Upper-casing runs before the length check, since it can change the length (ß becomes
		// SS).
		if (mode == UPPER_CASE) str = str.toUpperCase();
		// Inserts are cut to the room left: with a maximum of 5 and 3 characters present, pasting
		// "ABCD" inserts "AB".
		int room = maxLength - getLength();
		// When the document is full, or the maximum is 0 or less, the insert is dropped silently.
		if (room <= 0) return;
		super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
	}
}
