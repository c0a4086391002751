package ch.talterio.jfw.gui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Sizing and input limits of text fields.
 */
public class TextFieldUtil {

	protected TextFieldUtil() {
	}

	/** Makes the field as wide as the given number of characters, also as its minimum width. */
	public static void setColumns(JTextField field, int columns) {
		field.setColumns(columns);
		// Set the columns first: the minimum width is taken from the preferred size they produce.
		field.setMinimumSize(field.getPreferredSize());
	}

	/** Lets the field take at most maxLength characters; longer input is cut off. */
	public static void setMaxLength(JTextComponent field, final int maxLength) {
		// Only an AbstractDocument takes a DocumentFilter. Other documents get no limit.
		if (!(field.getDocument() instanceof AbstractDocument)) {
			return;
		}
		((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
					throws BadLocationException {
				// Inserts go through replace, so both paths share one length check.
				replace(fb, offset, 0, text, attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				// A null text only removes characters and cannot grow the document.
				if (text == null) {
					super.replace(fb, offset, length, text, attrs);
					return;
				}
				// room is the space left once the replaced span is gone. With max 10 and length 8,
				// replacing 2 gives room 4, so "abcdef" becomes "abcd".
				int room = maxLength - (fb.getDocument().getLength() - length);
				if (room > 0) {
					super.replace(fb, offset, length, text.length() > room ? text.substring(0, room) : text, attrs);
				} else if (length > 0) {
					super.remove(fb, offset, length);
				}
			}
		});
	}
}
