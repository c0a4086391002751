package ch.talterio.jfw.gui;

/** A button whose text is a resource key (gr.nat's name of {@link ch.talterio.jfw.gui.JfwButton}). */
public class BaseButton extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	public BaseButton(String key) {
		super(key);
	}
}
