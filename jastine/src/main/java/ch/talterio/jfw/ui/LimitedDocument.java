package ch.talterio.jfw.ui;


/** LimitedDocument of the framework under the name some parts import. */
public class LimitedDocument extends ch.talterio.jfw.gui.LimitedDocument {
	private static final long serialVersionUID = 1L;

	public LimitedDocument(int maxLength) {
		super(maxLength);
	}

	public LimitedDocument(int maxLength, int mode) {
		super(maxLength, mode);
	}
}
