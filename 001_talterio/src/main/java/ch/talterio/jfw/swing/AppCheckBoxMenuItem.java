package ch.talterio.jfw.swing;

import javax.swing.Action;

/** A check-mark menu entry under the name gr.nat's Start uses (see ch.talterio.jfw.ui.CheckBoxMenuItem). */
public class AppCheckBoxMenuItem extends ch.talterio.jfw.ui.CheckBoxMenuItem {

	public AppCheckBoxMenuItem(Action action) {
		// The action is passed on; this class adds nothing but its name.
		super(action);
	}
}
