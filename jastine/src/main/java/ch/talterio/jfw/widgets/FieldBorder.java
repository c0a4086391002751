package ch.talterio.jfw.widgets;

import java.awt.Color;

import javax.swing.border.LineBorder;

/** The border of a form field: a one-pixel line in the colour the field asks for. */
public class FieldBorder extends LineBorder {
	private static final long serialVersionUID = 1L;

	public FieldBorder(Color color) {
		// LineBorder with thickness 1 draws square corners.
		super(color, 1);
	}
}
