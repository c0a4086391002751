/*
 * Context menu that only forwards its two constructors to Swing's JPopupMenu, adding no behaviour.
 */
package ch.talterio.jfw.ui;

import javax.swing.JPopupMenu;

/** Context menu of the framework. */
public class JfwPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	public JfwPopupMenu() {
		super();
	}

	public JfwPopupMenu(String label) {
		super(label);
	}
}
