/*
 * Button under this package's name that adds nothing to the framework's gui JfwButton; its five
 * constructors pass a resource key, icon or action on unchanged.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.JfwButton;
import javax.swing.Action;
import javax.swing.Icon;

/** JfwButton of the framework under the name some parts import. */
public class PushButton extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	public PushButton() {
		super();
	}

	public PushButton(String key) {
		super(key);
	}

	public PushButton(Icon icon) {
		super(icon);
	}

	public PushButton(String key, Icon icon) {
		super(key, icon);
	}

	public PushButton(Action action) {
		super(action);
	}
}
