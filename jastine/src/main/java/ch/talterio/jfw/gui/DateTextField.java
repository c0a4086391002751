package ch.talterio.jfw.gui;

import java.util.Date;

/** Date input field (jfw.gui.DateField) under the name 006 table cells use. */
public class DateTextField extends DateField {
	private static final long serialVersionUID = 1L;

	public DateTextField() {
		super();
	}

	/**
	 * Another name for setDate, for callers that use this name.
	 */
	public void setFormattedDate(Date date) {
		setDate(date);
	}
}
