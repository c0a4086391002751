package ch.talterio.jfw.swing;

import javax.swing.Action;

/** A tool bar toggle button under the name gr.nat's Start uses (see ch.talterio.jfw.ui.ToggleButton). */
public class AppToggleButton extends ch.talterio.jfw.ui.ToggleButton {

	public AppToggleButton(Action action) {
		// The action is passed on; this class adds nothing but its name.
		super(action);
	}
}
