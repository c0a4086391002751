package ch.talterio.jfw.ui;

import javax.swing.JToolBar;

/**
 * A tool bar that does not float.
 */
public class ToolBar extends JToolBar {

	public ToolBar() {
		setFloatable(false);
		// With rollover, buttons highlight under the mouse, depending on the look and feel.
		setRollover(true);
	}
}
