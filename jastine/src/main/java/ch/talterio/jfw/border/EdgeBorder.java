package ch.talterio.jfw.border;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/** Line border drawn only on the chosen edges (top, left, bottom, right) in a colour and thickness. */
public class EdgeBorder extends MatteBorder {
	private static final long serialVersionUID = 1L;

	public EdgeBorder(boolean top, boolean left, boolean bottom, boolean right, Color color, int thickness) {
		// Unchosen edges get zero insets, so they take no space and draw nothing.
		super(top ? thickness : 0, left ? thickness : 0, bottom ? thickness : 0, right ? thickness : 0, color);
	}
}
