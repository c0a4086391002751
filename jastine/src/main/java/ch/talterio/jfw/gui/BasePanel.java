/*
 * A JPanel subclass whose four constructors pass the layout manager and double-buffering choice
 * straight to the matching JPanel constructors, adding no behaviour of its own.
 */
package ch.talterio.jfw.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Panel of the framework dialogs and windows. */
public class BasePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public BasePanel() {
		super();
	}

	public BasePanel(LayoutManager layout) {
		super(layout);
	}

	public BasePanel(LayoutManager layout, boolean doubleBuffered) {
		super(layout, doubleBuffered);
	}

	public BasePanel(boolean doubleBuffered) {
		super(doubleBuffered);
	}
}
