package ch.talterio.jfw.ui;

import javax.swing.ButtonGroup;

/** An option (radio button, text: resource key), alone or in a group of options. */
public class OptionButton extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	public OptionButton(String key) {
		super(key);
	}

	public OptionButton(String key, ButtonGroup group) {
		// Joining the group makes options exclusive; a null group throws NullPointerException.
		super(key);
		group.add(this);
	}
}
