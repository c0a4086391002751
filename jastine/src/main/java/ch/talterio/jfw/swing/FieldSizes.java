package ch.talterio.jfw.swing;

import javax.swing.JTextField;

/**
 * Widths of text fields in columns.
 */
public class FieldSizes {

	public static void setColumns(JTextField field, int columns) {
		// 0 lets the field size itself from its text; negative throws IllegalArgumentException.
		field.setColumns(columns);
	}
}
