package ch.talterio.jastine.border;

import java.awt.Rectangle;

/**
 * Places a rectangle (a row marker) beside a reference rectangle (the row): at one of its sides or
 * corners, outside it, or centred on it.
 */
public final class Alignment {

	/** Where the rectangle goes relative to the reference. */
	public enum Anchor {
		WEST, EAST, NORTH, SOUTH, NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST, CENTER;

		/** The anchor of the name ("west", "north-east", "NORTH_EAST" ...); the default for none or an unknown name. */
		public static Anchor of(String name) {
			if (name != null) {
				// Normalizes the name, for example " north-east " becomes "NORTH_EAST". Any other
				// spelling falls back to the default.
				String n = name.trim().toUpperCase().replace('-', '_').replace(' ', '_');
				for (Anchor a : values()) {
					if (a.name().equals(n)) {
						return a;
					}
				}
			}
			return DEFAULT;
		}
	}

	/** The marker stands left of its row. */
	public static final Anchor DEFAULT = Anchor.WEST;

	private Alignment() {
	}

	/** Moves the rectangle to the anchor position relative to the bounds (its size stays). */
	public static void align(Rectangle r, Anchor anchor, Rectangle bounds) {
		// Example: with bounds x=100 and width=50, and r.width=10, left is 90, right is 150 and
		// centerX is 120. Odd differences are rounded toward zero by integer division.
		int left = bounds.x - r.width;
		int right = bounds.x + bounds.width;
		int centerX = bounds.x + (bounds.width - r.width) / 2;
		int top = bounds.y - r.height;
		int bottom = bounds.y + bounds.height;
		int centerY = bounds.y + (bounds.height - r.height) / 2;
		// A null anchor is treated as WEST.
		switch (anchor == null ? DEFAULT : anchor) {
		case EAST: r.setLocation(right, centerY); break;
		case NORTH: r.setLocation(centerX, top); break;
		case SOUTH: r.setLocation(centerX, bottom); break;
		case NORTH_WEST: r.setLocation(left, top); break;
		case NORTH_EAST: r.setLocation(right, top); break;
		case SOUTH_WEST: r.setLocation(left, bottom); break;
		case SOUTH_EAST: r.setLocation(right, bottom); break;
		case CENTER: r.setLocation(centerX, centerY); break;
		// Covers WEST: the marker goes outside the left edge, centred vertically.
		default: r.setLocation(left, centerY); break;
		}
	}
}
