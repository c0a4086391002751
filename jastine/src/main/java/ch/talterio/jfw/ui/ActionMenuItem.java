package ch.talterio.jfw.ui;

import javax.swing.Action;

/** MenuItem of the framework under the name some parts import. */
public class ActionMenuItem extends ch.talterio.jfw.swing.ActionMenuItem {
	private static final long serialVersionUID = 1L;

	public ActionMenuItem(Action action) {
		super(action);
	}
}
