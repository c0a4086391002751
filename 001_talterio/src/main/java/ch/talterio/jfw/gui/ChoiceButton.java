package ch.talterio.jfw.gui;

import javax.swing.ButtonGroup;

/** Another name of {@link ch.talterio.jfw.ui.OptionButton}: an option in a group of options. */
public class ChoiceButton extends ch.talterio.jfw.ui.OptionButton {
	private static final long serialVersionUID = 1L;

	public ChoiceButton(String key, ButtonGroup group) {
		super(key, group);
	}
}
