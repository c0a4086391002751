package ch.talterio.jfw.ui;

import javax.swing.Action;

/** Another name of the menu item for an action (program 002). */
public class AppMenuItem extends MenuItem {

	/**
	 * The action is handed on to MenuItem unchanged; this class adds nothing.
	 */
	public AppMenuItem(Action action) {
		super(action);
	}
}
