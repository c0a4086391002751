package ch.talterio.jfw.swing;

import ch.talterio.jfw.gui.JfwButton;

/** A button whose text is a resource key (gr.nat's name of {@link JfwButton}). */
public class Button extends JfwButton {
	private static final long serialVersionUID = 1L;

	public Button(String key) {
		super(key);
	}
}
