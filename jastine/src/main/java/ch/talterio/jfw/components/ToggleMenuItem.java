package ch.talterio.jfw.components;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * A menu item for an action with an on/off state (check mark); actions read the state from the
 * item that fired them.
 */
public class ToggleMenuItem extends JCheckBoxMenuItem {

	public ToggleMenuItem(Action action) {
		// JCheckBoxMenuItem keeps the check mark and the action's Action.SELECTED_KEY value in
		// step.
		super(action);
	}
}
