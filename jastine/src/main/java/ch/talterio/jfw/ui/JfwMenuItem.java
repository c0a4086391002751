package ch.talterio.jfw.ui;

import javax.swing.Action;

/** MenuItem of the framework under the name some parts import. */
public class JfwMenuItem extends MenuItem {
	private static final long serialVersionUID = 1L;

	public JfwMenuItem(Action action) {
		super(action);
	}
}
