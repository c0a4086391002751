package ch.talterio.jfw.ui;

/** A radio button whose text is a resource key: the {@link ch.talterio.jfw.gui.RadioButton} under this package's name. */
public class RadioButton extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	public RadioButton() {
		super();
	}

	public RadioButton(String key) {
		super(key);
	}

	public RadioButton(String key, boolean selected) {
		super(key, selected);
	}

	/** Selects (or deselects) the button (part 003's name of setSelected). */
	public void select(boolean selected) {
		// Same as setSelected; kept for callers that use the name select.
		setSelected(selected);
	}
}
