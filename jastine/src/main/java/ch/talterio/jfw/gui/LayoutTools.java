package ch.talterio.jfw.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Small layout helpers of part 003's dialogs.
 */
public final class LayoutTools {

	private LayoutTools() {
	}

	/** Sets the preferred width of a text field in characters. */
	public static void setColumns(JTextField field, int columns) {
		field.setColumns(columns);
		field.invalidate();
	}

	/** Gives all components the preferred size of the largest (width and height). */
	public static void makeSameSize(Component[] components) {
		// Null entries are skipped, and an empty array sizes nothing. For example, 80x20 and 60x25
		// both become 80x25.
		int w = 0;
		int h = 0;
		for (Component c : components) {
			if (c != null) {
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
		}
		// One shared Dimension instance is given to all the components.
		Dimension size = new Dimension(w, h);
		for (Component c : components) {
			if (c != null) {
				c.setPreferredSize(size);
			}
		}
	}
}
