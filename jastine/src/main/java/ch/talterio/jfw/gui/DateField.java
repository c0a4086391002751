package ch.talterio.jfw.gui;

import ch.talterio.jfw.data.date.DateValue;

import java.util.Date;

/**
 * Input field for a date, written as dd.MM.yyyy (DateValue's format).
 */
public class DateField extends InputField {
	private static final long serialVersionUID = 1L;

	public DateField() {
		super(10);
	}

	/** @param date null to empty the field */
	public void setDate(Date date) {
		setText(date == null ? "" : DateValue.getDefaultFormat().format(date));
	}

	/** @return the date entered, null when the field is empty or holds no date */
	public Date getDate() {
		try {
			return DateValue.parse(getText()).getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
