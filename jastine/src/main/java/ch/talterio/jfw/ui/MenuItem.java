package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A menu entry showing an action (text, icon, accelerator and enabled state come from it).
 */
public class MenuItem extends JMenuItem {

	/**
	 * Text, icon, accelerator and enabled state follow the action, also when it changes later.
	 */
	public MenuItem(Action action) {
		super(action);
	}
}
