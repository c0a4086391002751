package ch.talterio.jfw.gui;

import javax.swing.Action;
import javax.swing.Icon;

/** JfwButton of the framework under the name some parts import. */
public class TextButton extends ch.talterio.jfw.ui.PushButton {
	private static final long serialVersionUID = 1L;

	/**
	 * The constructors only pass to PushButton; a key is passed on untranslated.
	 */
	public TextButton() {
		super();
	}

	public TextButton(String key) {
		super(key);
	}

	public TextButton(Icon icon) {
		super(icon);
	}

	public TextButton(String key, Icon icon) {
		super(key, icon);
	}

	public TextButton(Action action) {
		super(action);
	}
}
