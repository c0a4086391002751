package ch.talterio.jfw.swing;

import javax.swing.Action;

/** A menu entry for an action under the name gr.nat's Start uses (see ch.talterio.jfw.ui.MenuItem). */
public class AppMenuItem extends ch.talterio.jfw.ui.MenuItem {

	public AppMenuItem(Action action) {
		// The action is passed on; this class adds nothing but its name.
		super(action);
	}
}
