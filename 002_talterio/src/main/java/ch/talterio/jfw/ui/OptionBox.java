package ch.talterio.jfw.ui;

/** An option of a group (resource key or text) under the name program 002's blank forms dialog imports. */
public class OptionBox extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is passed unchanged to RadioButton.
	 */
	public OptionBox(String key) {
		super(key);
	}
}
