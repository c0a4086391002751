package ch.talterio.jfw.ui;

/** Radio button (resource-key text) that can be chosen programmatically (program 002). */
public class RadioField extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	public RadioField(String key) {
		super(key);
	}

	/** Selects (true) or clears (false) the button. */
	public void setChosen(boolean chosen) {
		// Selecting clears the other buttons of the same group.
		setSelected(chosen);
	}
}
