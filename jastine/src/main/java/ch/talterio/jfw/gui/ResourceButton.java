/*
 * Gives LocalizedButton another class name: each constructor passes its key, icon or Action
 * unchanged to the matching LocalizedButton constructor and adds nothing.
 */
package ch.talterio.jfw.gui;

import javax.swing.Action;
import javax.swing.Icon;

/** JfwButton of the framework under the name some parts import. */
public class ResourceButton extends ch.talterio.jfw.gui.LocalizedButton {
	private static final long serialVersionUID = 1L;

	public ResourceButton() {
		super();
	}

	public ResourceButton(String key) {
		super(key);
	}

	public ResourceButton(Icon icon) {
		super(icon);
	}

	public ResourceButton(String key, Icon icon) {
		super(key, icon);
	}

	public ResourceButton(Action action) {
		super(action);
	}
}
