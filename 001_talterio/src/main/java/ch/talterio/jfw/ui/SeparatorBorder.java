package ch.talterio.jfw.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A separator line (etched: dark over light) along the top or the bottom of a component, e.g.
 * between a dialog's content and its button bar.
 */
public class SeparatorBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final boolean top;

	/** @param top true: the line along the top edge, false: along the bottom edge */
	public SeparatorBorder(boolean top) {
		this.top = top;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color shadow = UIManager.getColor("Separator.foreground");
		Color light = UIManager.getColor("Separator.background");
		// Two rows of pixels: at the bottom, the lines lie at y+height-2 and y+height-1, e.g. rows
		// 98 and 99 for height 100 at y 0.
		int lineY = top ? y : y + height - 2;
		// Look and feels without separator colours fall back to gray over white.
		g.setColor(shadow != null ? shadow : Color.GRAY);
		g.drawLine(x, lineY, x + width - 1, lineY);
		g.setColor(light != null ? light : Color.WHITE);
		g.drawLine(x, lineY + 1, x + width - 1, lineY + 1);
	}

	public Insets getBorderInsets(Component c) {
		// Two pixels, one per line drawn, so the content never covers the separator.
		return top ? new Insets(2, 0, 0, 0) : new Insets(0, 0, 2, 0);
	}
}
