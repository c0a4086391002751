package ch.talterio.jfw.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of the new AHV number (756.1234.5678.97): takes up to 13 digits and puts the dots
 * after the 3rd, 7th and 11th digit itself; other characters are dropped.
 */
public class AhvDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		String text = getText(0, getLength());
		// All digits are gathered, so an insert anywhere reformats the whole text; any dots in it
		// are dropped.
		String digits = digits(text.substring(0, offset)) + digits(str) + digits(text.substring(offset));
		// More than 13 digits in all: the whole insert is refused, not cut to fit.
		if (digits.length() > 13) {
			return;
		}
		// Only inserts are reformatted; a removal leaves the dots where they are.
		super.remove(0, getLength());
		super.insertString(0, format(digits), attr);
	}

	private static String digits(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i))) {
				b.append(s.charAt(i));
			}
		}
		return b.toString();
	}

	private static String format(String digits) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// e.g. 7561234567897 becomes 756.1234.5678.97.
			if (i == 3 || i == 7 || i == 11) {
				b.append('.');
			}
			b.append(digits.charAt(i));
		}
		return b.toString();
	}
}
