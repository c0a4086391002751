package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.Icon;

/** MenuItem of the framework under the name some parts import. */
public class JfwMenuItem extends MenuItem {
	private static final long serialVersionUID = 1L;

	public JfwMenuItem(Action action) {
		super(action);
	}

	/** Menu entry without an action, showing only the icon (the text is set afterwards). */
	public JfwMenuItem(Icon icon) {
		// The cast selects the Action constructor. A null action leaves the text and state unset.
		super((Action) null);
		setIcon(icon);
	}
}
