package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * A menu entry with a check mark, bound to an action.
 */
public class CheckBoxMenuItem extends JCheckBoxMenuItem {

	public CheckBoxMenuItem(Action action) {
		super(action);
	}
}
