package ch.talterio.jfw.ui;

import javax.swing.Action;

/** Toggle button of the framework under the name 006 pdf imports. */
public class JfwToggleButton extends ToggleButton {
	private static final long serialVersionUID = 1L;

	/**
	 * The action is handed on to ToggleButton unchanged.
	 */
	public JfwToggleButton(Action action) {
		super(action);
	}
}
