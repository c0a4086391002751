package ch.talterio.jfw.ui;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** The plain text document of a text field; it may start with the text of another document. */
public class BaseDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	public BaseDocument() {
		super();
	}

	public BaseDocument(Document source) {
		super();
		if (source != null) {
			try {
				// Copies only the text, so later edits to either document stay apart.
				insertString(0, source.getText(0, source.getLength()), null);
			} catch (BadLocationException e) {
				// The range 0 to the source length is always valid, hence the unchecked rethrow.
				throw new IllegalStateException(e);
			}
		}
	}
}
