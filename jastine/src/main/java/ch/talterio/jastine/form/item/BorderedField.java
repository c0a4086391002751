package ch.talterio.jastine.form.item;

import java.awt.Color;

import javax.swing.border.Border;

/** A field component that draws its own border in the colour it names (FormField gives it a FieldBorder). */
public interface BorderedField {

	/**
	 * The colour FormField uses for the FieldBorder it sets on this field.
	 */
	Color getBorderSpec();

	void setBorder(Border border);
}
