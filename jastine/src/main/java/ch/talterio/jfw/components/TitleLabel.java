package ch.talterio.jfw.components;

/** Label for a heading whose text is set as it is (not as a resource key). */
public class TitleLabel extends ch.talterio.jfw.gui.TextLabel {
	private static final long serialVersionUID = 1L;

	public TitleLabel() {
		super();
	}

	/**
	 * Shows the text exactly as given; it is not looked up as a key.
	 */
	public void setDisplayText(String text) {
		setPlainText(text);
	}
}
