package ch.talterio.jfw.swing;

import ch.talterio.jfw.ui.JfwPopupMenu;

/** JfwPopupMenu of the framework under the name some parts import. */
public class FormPopupMenu extends ch.talterio.jfw.swing.ActionPopupMenu {
	private static final long serialVersionUID = 1L;

	public FormPopupMenu() {
		super();
	}

	public FormPopupMenu(String label) {
		super(label);
	}
}
