/*
 * Exposes the ui package's JfwLabel in the components package; every constructor forwards its key,
 * icon and horizontal alignment unchanged to the matching JfwLabel constructor.
 */
package ch.talterio.jfw.components;

import javax.swing.Icon;

/** TextLabel of the framework under the name some parts import. */
public class TextLabel extends ch.talterio.jfw.ui.JfwLabel {
	private static final long serialVersionUID = 1L;

	public TextLabel() {
		super();
	}

	public TextLabel(String key) {
		super(key);
	}

	public TextLabel(String key, int horizontalAlignment) {
		super(key, horizontalAlignment);
	}

	public TextLabel(Icon icon) {
		super(icon);
	}

	public TextLabel(String key, Icon icon, int horizontalAlignment) {
		super(key, icon, horizontalAlignment);
	}
}
