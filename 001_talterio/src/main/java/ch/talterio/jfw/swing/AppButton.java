package ch.talterio.jfw.swing;

import javax.swing.Action;

/** A tool bar button under the name gr.nat's Start uses (see ch.talterio.jfw.ui.ToolBarButton). */
public class AppButton extends ch.talterio.jfw.ui.ToolBarButton {

	public AppButton(Action action) {
		// The action is passed on; this class adds nothing but its name.
		super(action);
	}
}
