package ch.talterio.jfw.swing;


/** LimitedDocument of the framework under the name some parts import. */
public class JfwLengthDocument extends ch.talterio.jfw.gui.LimitedDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors hand their arguments unchanged to LimitedDocument.
	 */
	public JfwLengthDocument(int maxLength) {
		super(maxLength);
	}

	public JfwLengthDocument(int maxLength, int mode) {
		super(maxLength, mode);
	}
}
