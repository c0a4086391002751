package ch.talterio.jfw.swing;

import ch.talterio.jfw.ui.JfwPopupMenu;

/** JfwPopupMenu of the framework under the name some parts import. */
public class ContextMenu extends ch.talterio.jfw.gui.ContextMenu {
	private static final long serialVersionUID = 1L;

	public ContextMenu() {
		super();
	}

	public ContextMenu(String label) {
		super(label);
	}
}
