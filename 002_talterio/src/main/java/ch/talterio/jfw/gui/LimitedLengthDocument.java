package ch.talterio.jfw.gui;

/** A text document that takes at most the given number of characters (program 002; = {@link LimitedDocument}). */
public class LimitedLengthDocument extends LimitedDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * The limit itself is enforced by LimitedDocument.
	 */
	public LimitedLengthDocument(int maxLength) {
		super(maxLength);
	}
}
