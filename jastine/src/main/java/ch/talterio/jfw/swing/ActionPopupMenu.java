package ch.talterio.jfw.swing;

import ch.talterio.jfw.ui.JfwPopupMenu;

/** JfwPopupMenu of the framework under the name some parts import. */
public class ActionPopupMenu extends ch.talterio.jfw.gui.ContextMenu {
	private static final long serialVersionUID = 1L;

	public ActionPopupMenu() {
		super();
	}

	public ActionPopupMenu(String label) {
		super(label);
	}
}
