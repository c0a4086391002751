/*
 * Label under a further name for this package's ResourceLabel; its five constructors forward the
 * resource key, alignment and icon unchanged, so what the key shows is decided by ResourceLabel
 * and the class it extends.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.TextLabel;
import javax.swing.Icon;

/** TextLabel of the framework under the name some parts import. */
public class LocalizedLabel extends ch.talterio.jfw.ui.ResourceLabel {
	private static final long serialVersionUID = 1L;

	public LocalizedLabel() {
		super();
	}

	public LocalizedLabel(String key) {
		super(key);
	}

	public LocalizedLabel(String key, int horizontalAlignment) {
		super(key, horizontalAlignment);
	}

	public LocalizedLabel(Icon icon) {
		super(icon);
	}

	public LocalizedLabel(String key, Icon icon, int horizontalAlignment) {
		super(key, icon, horizontalAlignment);
	}
}
