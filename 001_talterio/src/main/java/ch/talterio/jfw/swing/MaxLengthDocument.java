package ch.talterio.jfw.swing;

import ch.talterio.jfw.gui.LimitedDocument;

/** A text document that takes at most the given number of characters (gr.nat's name of {@link LimitedDocument}). */
public class MaxLengthDocument extends LimitedDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * Text beyond maxLength characters is not taken (LimitedDocument's rule).
	 */
	public MaxLengthDocument(int maxLength) {
		super(maxLength);
	}
}
