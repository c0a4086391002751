package ch.talterio.jfw.swing;

import ch.talterio.jfw.ui.MenuItem;
import javax.swing.Action;

/** MenuItem of the framework under the name some parts import. */
public class ActionMenuItem extends ch.talterio.jfw.gui.ActionMenuItem {
	private static final long serialVersionUID = 1L;

	public ActionMenuItem(Action action) {
		super(action);
	}
}
