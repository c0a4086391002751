package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** The panel that holds the tool bars of a main window, laid out by the given layout. */
public class ToolBarPanel extends JPanel {

	/**
	 * There is no default layout; the caller decides how the tool bars are arranged.
	 */
	public ToolBarPanel(LayoutManager layout) {
		super(layout);
	}
}
