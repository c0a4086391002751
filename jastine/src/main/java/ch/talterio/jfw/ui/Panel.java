package ch.talterio.jfw.ui;

import java.awt.LayoutManager;
import ch.talterio.jfw.swing.JfwPanel;

/**
 * The framework panel under the name program 002 imports (ch.talterio.jfw.ui.Panel): a JfwPanel.
 */
public class Panel extends JfwPanel {

	public Panel() {
		super();
	}

	/**
	 * The layout manager is handed to JfwPanel unchanged.
	 */
	public Panel(LayoutManager layout) {
		super(layout);
	}
}
