package ch.talterio.jfw.action;

import javax.swing.Icon;

/** BaseAction of the framework under the name some parts import. */
public class EditorHolder extends ch.talterio.jfw.widgets.EditorHolder {
	private static final long serialVersionUID = 1L;

	public EditorHolder() {
		super();
	}

	public EditorHolder(String nameKey) {
		super(nameKey);
	}

	public EditorHolder(String nameKey, Icon icon) {
		super(nameKey, icon);
	}

	public EditorHolder(String nameKey, String toolTipKey) {
		super(nameKey, toolTipKey);
	}

	public EditorHolder(Icon icon, String toolTipKey) {
		super(icon, toolTipKey);
	}

	public EditorHolder(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}
}
