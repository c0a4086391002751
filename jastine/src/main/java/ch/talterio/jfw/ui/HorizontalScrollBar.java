package ch.talterio.jfw.ui;

import javax.swing.JScrollBar;

/** Scroll bar of the framework; horizontal unless another orientation is given. */
public class HorizontalScrollBar extends JScrollBar {
	private static final long serialVersionUID = 1L;

	public HorizontalScrollBar() {
		super(HORIZONTAL);
	}

	/**
	 * Orientation must be JScrollBar.HORIZONTAL or VERTICAL. Swing rejects any other value.
	 */
	public HorizontalScrollBar(int orientation) {
		super(orientation);
	}
}
