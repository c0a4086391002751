package ch.talterio.jfw.ui;

import javax.swing.Action;
import javax.swing.Icon;

/** The button a wizard step offers as its default button (see jfw.gui.WizardDialog). */
public class Footer extends ch.talterio.jfw.widgets.JfwButton {
	private static final long serialVersionUID = 1L;

	public Footer() {
		super();
	}

	/**
	 * Only the names differ; every constructor passes to JfwButton unchanged.
	 */
	public Footer(String key) {
		super(key);
	}

	public Footer(Icon icon) {
		super(icon);
	}

	public Footer(String key, Icon icon) {
		super(key, icon);
	}

	public Footer(Action action) {
		super(action);
	}
}
