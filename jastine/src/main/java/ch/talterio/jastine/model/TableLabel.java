package ch.talterio.jastine.model;

import java.awt.Rectangle;

/**
 * A label of a table layout ({@link FormTableLayout}): its bounds, text and horizontal alignment.
 */
public class TableLabel {

	/**
	 * The Rectangle passed in is kept as it is, not copied.
	 */
	private final Rectangle bounds;
	private final String text;
	/**
	 * The alignment code is stored as given and not checked.
	 */
	private final int alignmentX;

	public TableLabel(Rectangle bounds, String text, int alignmentX) {
		this.bounds = bounds;
		this.text = text;
		this.alignmentX = alignmentX;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public String getText() {
		return text;
	}

	public int getAlignmentX() {
		return alignmentX;
	}
}
