/*
 * Gives TextButton a further name in this package; its five constructors each forward their
 * arguments unchanged, so all behaviour comes from TextButton.
 */
package ch.talterio.jfw.gui;

import javax.swing.Action;
import javax.swing.Icon;

/** JfwButton of the framework under the name some parts import. */
public class LocalizedButton extends ch.talterio.jfw.gui.TextButton {
	private static final long serialVersionUID = 1L;

	public LocalizedButton() {
		super();
	}

	public LocalizedButton(String key) {
		super(key);
	}

	public LocalizedButton(Icon icon) {
		super(icon);
	}

	public LocalizedButton(String key, Icon icon) {
		super(key, icon);
	}

	public LocalizedButton(Action action) {
		super(action);
	}
}
