package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.Icon;

/** ActionButton of the framework under the name some parts import. */
public class ActionButton extends ch.talterio.jfw.gui.ActionButton {
	private static final long serialVersionUID = 1L;

	public ActionButton() {
		super();
	}

	public ActionButton(String key) {
		super(key);
	}

	public ActionButton(Icon icon) {
		super(icon);
	}

	public ActionButton(String key, Icon icon) {
		super(key, icon);
	}

	public ActionButton(Action action) {
		super(action);
	}
}
