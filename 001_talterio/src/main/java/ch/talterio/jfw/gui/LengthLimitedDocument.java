package ch.talterio.jfw.gui;

/** A text document that takes at most the given number of characters (gr.nat's name of {@link LimitedDocument}). */
public class LengthLimitedDocument extends LimitedDocument {
	private static final long serialVersionUID = 1L;

	public LengthLimitedDocument(int maxLength) {
		super(maxLength);
	}
}
