/*
 * Paints a rectangular border whose color and thickness follow the focus and hover state of a
 * VisibilityModel, with all thicknesses read from Settings once in the constructor. getThickness
 * picks the largest configured thickness and caches it. getBorderInsets reserves that maximum on
 * every side, so the component keeps its size when the state changes. paintBorder then draws
 * thinner states inset by the difference, as a stack of one-pixel rectangles that shrink inward.
 */
package ch.talterio.jastine.border;

import ch.talterio.jfw.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class FocusBorder implements Border {



	private final VisibilityModel form;

	/**
	 * -1 means the maximum has not been computed yet. The thickness fields are only set in the
	 * constructor, so it is computed at most once.
	 */
	private int cachedThickness = -1;

	private int normalThickness = 1;

	private int hoverThickness = 1;

	private int focusThickness = 2;

	private int focusEditThickness = 2;

	public FocusBorder(VisibilityModel model) {

		this.form = model;

		normalThickness = Settings.getInstance().getInt("border.thick.normal");
		hoverThickness = Settings.getInstance().getInt("border.thick.hover");
		focusThickness = Settings.getInstance().getInt("border.thick.focus");
		focusEditThickness = Settings.getInstance().getInt("border.thick.focus");

	}

	/**
	 * Liefert die grösste der konfigurierten Rahmenstärken.
	 */
	public int getThickness() {

		// Example: normal 1, hover 1 and focus 2 give a cached value of 2.
		if (cachedThickness < 0) {
			int t = 0;

			t = normalThickness > t ? normalThickness : t;
			t = hoverThickness > t ? hoverThickness : t;
			t = focusThickness > t ? focusThickness : t;
			t = focusEditThickness > t ? focusEditThickness : t;

			cachedThickness = t;
		}

		return cachedThickness;

	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

		// Non-focusable components get no border drawn, although getBorderInsets still reserves
		// the space.
		if (!c.isFocusable()) return;

		boolean focus = (null == form) ? false : form.hasFocus();
		boolean hover = (null == form) ? false : form.isHovered();

		// Without a model, a component whose client property "jstTableEditor" is TRUE is drawn as
		// focused; this cast requires c to be a JComponent.
		if (form == null && Boolean.TRUE.equals((((JComponent) c).getClientProperty("jstTableEditor")))) {

			focus = true;
		}

		// drawRect covers width+1 by height+1 pixels, so shrinking by one keeps the outer frame
		// inside the bounds.
		width--;
		height--;

		String colorLayer = focus ? (hover ? "color.border.hoverfocus" : "color.border.focus") : (hover ? "color.border.hover" : "color.border.normal");

		Color color = Settings.getInstance().getColor(colorLayer);

		// Focus together with hover uses focusEditThickness.
		int t = focus ? (hover ? focusEditThickness : focusThickness) : (hover ? hoverThickness : normalThickness);

		// dünnere Rahmen werden innerhalb der maximalen Rahmenstärke gezeichnet
		int off = getThickness() - t;
		// Example: maximum 2 and current 1 give off = 1, so the frame moves one pixel inward and
		// is 2 pixels smaller on each axis.
		x += off;
		y += off;
		width -= off << 1;
		height -= off << 1;

		// Each pass draws one ring, then steps one pixel inward and shrinks by 2. A null color
		// from Settings draws nothing.
		for (int i = 0; i < t && null != color; i++) {
			drawFrame(g, color, x++, y++, width, height);
			width -= 2;
			height -= 2;
		}

	}

	private void drawFrame(Graphics g, Color c, int x, int y, int w, int h) {

		// Rings too small to draw are skipped, and the caller's Graphics color is restored
		// afterwards.
		if (null != g && w > 0 && h > 0) {
			Color currentCol = g.getColor();
			g.setColor(c);
			g.drawRect(x, y, w, h);
			g.setColor(currentCol);
		}

	}

	@Override
	public Insets getBorderInsets(Component c) {

		return new Insets(getThickness(), getThickness(), getThickness(), getThickness());
	}

	@Override
	public boolean isBorderOpaque() {

		return true;
	}

}
