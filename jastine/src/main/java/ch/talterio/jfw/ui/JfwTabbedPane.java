package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.TabbedPane;

/** TabbedPane of the framework under the name some parts import. */
public class JfwTabbedPane extends ch.talterio.jfw.gui.TabbedPane {
	private static final long serialVersionUID = 1L;

	public JfwTabbedPane() {
		super();
	}

	/**
	 * Placement and layout policy pass unchanged to TabbedPane.
	 */
	public JfwTabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public JfwTabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}
}
