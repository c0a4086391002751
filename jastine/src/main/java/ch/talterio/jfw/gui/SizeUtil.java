package ch.talterio.jfw.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JComponent;

/**
 * Sizes of components in character units (the width of an average character of the component's
 * font), so that fields and labels line up whatever the font.
 */
public class SizeUtil {

	protected SizeUtil() {
	}

	/** The preferred size of the component with the width of the given number of characters. */
	public static Dimension columnSize(JComponent component, int columns) {
		// The height stays the component's own preferred height.
		return new Dimension(width(component, columns), component.getPreferredSize().height);
	}

	public static Dimension getSizeForColumns(JComponent component, int columns) {
		return columnSize(component, columns);
	}

	/** Fixes the preferred and minimum width of the component to the given number of characters. */
	public static void setWidth(JComponent component, int units) {
		Dimension size = columnSize(component, units);
		component.setPreferredSize(size);
		// The minimum is fixed too, so a layout cannot shrink the component below that width.
		component.setMinimumSize(size);
	}

	public static void setCharWidth(JComponent component, int units) {
		setWidth(component, units);
	}

	private static int width(JComponent component, int units) {
		FontMetrics fm = component.getFontMetrics(component.getFont());
		// Units times the width of "x", plus left and right insets: 10 units at 7 px with insets
		// of 2 and 2 give 74.
		return units * fm.charWidth('x') + component.getInsets().left + component.getInsets().right;
	}
}
