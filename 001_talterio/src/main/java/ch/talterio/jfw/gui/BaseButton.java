package ch.talterio.jfw.gui;

/** A button whose text is a resource key (gr.nat's name of {@link ch.talterio.jfw.gui.JfwButton}). */
public class BaseButton extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	public BaseButton() {
		super();
	}

	public BaseButton(String key) {
		super(key);
	}

	public BaseButton(javax.swing.Icon icon) {
		super(icon);
	}

	/** Shows the text as it is (no resource key). */
	public void setCaption(String text) {
		// Calls the inherited setText directly, so an override of setText in this class would be
		// skipped.
		super.setText(text);
	}
}
