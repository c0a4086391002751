package ch.talterio.jfw.ui;

import ch.talterio.jfw.components.ToggleMenuItem;

import javax.swing.Action;

/**
 * A menu entry with a check mark, bound to an action.
 */
public class CheckBoxMenuItem extends ToggleMenuItem {

	/**
	 * The action is handed on unchanged; this class adds no behaviour.
	 */
	public CheckBoxMenuItem(Action action) {
		super(action);
	}
}
