package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.gui.DateField;

/** The date field of a birth date in the master data (two-digit years: see setMinYear). */
public class BirthYearField extends DateField {

	/**
	 * The class adds nothing to DateField beyond this serialization version.
	 */
	private static final long serialVersionUID = 1L;
}
