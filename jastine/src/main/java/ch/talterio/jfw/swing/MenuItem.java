package ch.talterio.jfw.swing;

import javax.swing.Action;

/** MenuItem of the framework under the name some parts import. */
public class MenuItem extends ch.talterio.jfw.gui.ActionMenuItem {
	private static final long serialVersionUID = 1L;

	public MenuItem(Action action) {
		super(action);
	}
}
