package ch.talterio.jfw.swing;

/** A radio button whose text is a resource key: the {@link ch.talterio.jfw.gui.RadioButton} under gr.nat's name. */
public class RadioButton extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	public RadioButton() {
		super();
	}

	/**
	 * key is a resource key, not the text shown.
	 */
	public RadioButton(String key) {
		super(key);
	}

	/**
	 * selected sets the initial state; key is a resource key, not the shown text.
	 */
	public RadioButton(String key, boolean selected) {
		super(key, selected);
	}

	/** Selects (or deselects) the button. */
	public void select(boolean selected) {
		setSelected(selected);
	}
}
