/*
 * Text document that accepts an insertion only when it is all digits and fits the length limit.
 */
package ch.talterio.jfw.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A document that takes digits only, at most the given number of them. */
public class DigitsDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final int maxLength;

	public DigitsDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		// A single non-digit rejects the whole insertion, so pasting "12a" adds nothing.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return;
			}
		}
		// A too-long insertion is dropped, not cut: with limit 4 and "12" held, "345" is refused.
		if (getLength() + str.length() <= maxLength) {
			super.insertString(offset, str, attr);
		}
	}
}
