package ch.talterio.jfw.ui;

/** AppFrame of the framework under the name some parts import. */
public class JfwFrame extends ch.talterio.jfw.ui.AppFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Same as AppFrame: the title is a key, and closing goes through close().
	 */
	public JfwFrame() {
		super();
	}

	public JfwFrame(String titleKey) {
		super(titleKey);
	}
}
