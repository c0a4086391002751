package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import javax.swing.Action;

/** Toggle button of the framework showing a resource-key text. */
public class JfwToggleButton extends ch.talterio.jfw.ui.ToggleButton {
	private static final long serialVersionUID = 1L;

	public JfwToggleButton(String key) {
		// The cast picks the Action constructor; the text from the key is set afterwards.
		super((Action) null);
		setText(Messages.getInstance().getString(key));
	}
}
