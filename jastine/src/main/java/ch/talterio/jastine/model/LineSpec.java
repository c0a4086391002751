package ch.talterio.jastine.model;

import java.util.ArrayList;

/**
 * Header or footer lines of the printed pages: a list of lines, each a list of {@link LinePart}s,
 * with the spacing and indents the print layout applies.
 */
public class LineSpec extends ArrayList implements FormBand {

	/**
	 * All three start at 0 until set. Each list entry is itself a list of LineParts.
	 */
	private float topSpacing;
	private float leftIndent;
	private float rightIndent;

	public float getTopSpacing() {
		return topSpacing;
	}

	public void setTopSpacing(float topSpacing) {
		this.topSpacing = topSpacing;
	}

	public float getLeftIndent() {
		return leftIndent;
	}

	public void setLeftIndent(float leftIndent) {
		this.leftIndent = leftIndent;
	}

	public float getRightIndent() {
		return rightIndent;
	}

	public void setRightIndent(float rightIndent) {
		this.rightIndent = rightIndent;
	}
}
