/*
 * Subclass of the ui package's TextLabel whose constructors each forward their arguments
 * unchanged.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.TextLabel;
import javax.swing.Icon;

/** TextLabel of the framework under the name some parts import. */
public class JfwLabel extends ch.talterio.jfw.ui.TextLabel {
	private static final long serialVersionUID = 1L;

	public JfwLabel() {
		super();
	}

	/**
	 * The string is forwarded as is, so any lookup of it happens in the superclass.
	 */
	public JfwLabel(String key) {
		super(key);
	}

	public JfwLabel(String key, int horizontalAlignment) {
		super(key, horizontalAlignment);
	}

	public JfwLabel(Icon icon) {
		super(icon);
	}

	/**
	 * Key, icon and alignment reach the superclass in this order.
	 */
	public JfwLabel(String key, Icon icon, int horizontalAlignment) {
		super(key, icon, horizontalAlignment);
	}
}
