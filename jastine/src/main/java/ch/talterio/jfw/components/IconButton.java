package ch.talterio.jfw.components;

import javax.swing.Action;
import javax.swing.Icon;

/** Tool bar button showing only its icon (the action's name is not shown). */
public class IconButton extends ch.talterio.jfw.gui.JfwButton {
	private static final long serialVersionUID = 1L;

	public IconButton(Action action) {
		super(action);
		setHideActionText(true);
	}

	public IconButton(Icon icon) {
		super(icon);
	}
}
