package ch.talterio.jfw.widgets;

import javax.swing.Action;
import javax.swing.Icon;

/** JfwButton of the framework under the name some parts import. */
public class JfwButton extends ch.talterio.jfw.gui.ActionButton {
	/**
	 * Fixed, so serialized forms stay readable as long as the fields don't change.
	 */
	private static final long serialVersionUID = 1L;

	public JfwButton() {
		super();
	}

	/**
	 * new JfwButton(null) doesn't compile: the String, Icon and Action constructors all take it. A
	 * cast is needed.
	 */
	public JfwButton(String key) {
		super(key);
	}

	public JfwButton(Icon icon) {
		super(icon);
	}

	public JfwButton(String key, Icon icon) {
		super(key, icon);
	}

	public JfwButton(Action action) {
		super(action);
	}
}
