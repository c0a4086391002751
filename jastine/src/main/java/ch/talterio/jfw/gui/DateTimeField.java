package ch.talterio.jfw.gui;

import java.util.Date;

/** Date input field (jfw.gui.DateField) under the name 006 table cells use. */
public class DateTimeField extends DateTextField {
	private static final long serialVersionUID = 1L;

	public DateTimeField() {
		super();
	}

	/**
	 * Another name for setDate, inherited through DateTextField from DateField.
	 */
	public void setDateValue(Date date) {
		setDate(date);
	}
}
