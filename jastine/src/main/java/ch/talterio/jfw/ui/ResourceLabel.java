/*
 * Label under this package's name that adds nothing to the framework's components TextLabel; its
 * five constructors forward key, alignment and icon unchanged, and LocalizedLabel builds on it.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.TextLabel;
import javax.swing.Icon;

/** TextLabel of the framework under the name some parts import. */
public class ResourceLabel extends ch.talterio.jfw.components.TextLabel {
	private static final long serialVersionUID = 1L;

	public ResourceLabel() {
		super();
	}

	public ResourceLabel(String key) {
		super(key);
	}

	public ResourceLabel(String key, int horizontalAlignment) {
		super(key, horizontalAlignment);
	}

	public ResourceLabel(Icon icon) {
		super(icon);
	}

	public ResourceLabel(String key, Icon icon, int horizontalAlignment) {
		super(key, icon, horizontalAlignment);
	}
}
