package ch.talterio.jfw.menu;

import ch.talterio.jfw.ui.CheckBoxMenuItem;

import javax.swing.Action;

/**
 * Another name of the check box menu item (program 002): a menu item for an action with an on/off
 * state.
 */
public class ToggleMenuItem extends CheckBoxMenuItem {

	/**
	 * The action is handed to CheckBoxMenuItem unchanged.
	 */
	public ToggleMenuItem(Action action) {
		super(action);
	}
}
