package ch.talterio.jfw.swing;

import java.awt.LayoutManager;

/** BasePanel of the framework under the name some parts import. */
public class BasePanel extends ch.talterio.jfw.swing.JfwPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Every constructor hands its arguments unchanged to JfwPanel.
	 */
	public BasePanel() {
		super();
	}

	public BasePanel(LayoutManager layout) {
		super(layout);
	}

	public BasePanel(boolean doubleBuffered) {
		super(doubleBuffered);
	}

	public BasePanel(LayoutManager layout, boolean doubleBuffered) {
		super(layout, doubleBuffered);
	}
}
