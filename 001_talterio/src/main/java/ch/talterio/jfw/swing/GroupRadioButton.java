package ch.talterio.jfw.swing;

import javax.swing.ButtonGroup;

/** A radio button (text: resource key) that joins the given group. */
public class GroupRadioButton extends ch.talterio.jfw.gui.RadioButton {
	private static final long serialVersionUID = 1L;

	public GroupRadioButton(String key, ButtonGroup group) {
		super(key);
		// Joining the group makes its buttons exclusive; a null group throws NullPointerException.
		group.add(this);
	}
}
