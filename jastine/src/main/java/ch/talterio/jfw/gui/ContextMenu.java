package ch.talterio.jfw.gui;

import ch.talterio.jfw.ui.JfwPopupMenu;

/** JfwPopupMenu of the framework under the name some parts import. */
public class ContextMenu extends ch.talterio.jfw.ui.JfwPopupMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors only pass their arguments on to JfwPopupMenu and add nothing.
	 */
	public ContextMenu() {
		super();
	}

	public ContextMenu(String label) {
		super(label);
	}
}
