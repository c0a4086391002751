package ch.talterio.jfw.ui;

/** A button whose text is a resource key (gr.nat's name of {@link ch.talterio.jfw.gui.JfwButton}). */
public class CommandButton extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	/**
	 * key is a resource key, not the text shown on the button.
	 */
	public CommandButton(String key) {
		super(key);
	}
}
