package ch.talterio.jfw.gui;

import ch.talterio.jfw.data.date.DateValue;

import java.util.Calendar;
import java.util.Date;

/**
 * Input field for a date, written as dd.MM.yyyy (DateValue's format).
 */
public class DateField extends InputField {
	private static final long serialVersionUID = 1L;

	/** First year of the hundred years a two-digit year is read in; 0 = years are read as written. */
	private int minimumYear = 0;

	public DateField() {
		super(10);
	}

	/**
	 * Two-digit years are read as a year of the hundred years from this year on: with 1920,
	 * "1.1.45" is 1945 and "1.1.10" is 2010.
	 */
	public void setMinimumYear(int minimumYear) {
		this.minimumYear = minimumYear;
	}

	/** @param date null to empty the field */
	public void setDate(Date date) {
		setText(date == null ? "" : DateValue.getDefaultFormat().format(date));
	}

	/** @return the date entered, null when the field is empty or holds no date */
	public Date getDate() {
		try {
			Date date = DateValue.parse(getText()).getTime();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			if (minimumYear > 0 && c.get(Calendar.YEAR) < 100) {
				int year = minimumYear - minimumYear % 100 + c.get(Calendar.YEAR);
				c.set(Calendar.YEAR, year < minimumYear ? year + 100 : year);
				date = c.getTime();
			}
			return date;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The date entered as a date value, null when the field holds no date. */
	public ch.talterio.jfw.types.date.DateValue getDateValue() {
		Date date = getDate();
		return date == null ? null : new ch.talterio.jfw.types.date.DateValue(date);
	}

	/** Two-digit years are read in the century that keeps them at or after this year (other names of setMinimumYear). */
	public void setMinYear(int year) {
		setMinimumYear(year);
	}

	public void setBaseYear(int year) {
		setMinimumYear(year);
	}

	public void commitInput() {
		commit();
	}

	/** Takes the typed text as the field's date: a readable date is shown in the default format. */
	public void commit() {
		Date date = getDate();
		if (date != null) {
			setDate(date);
		}
	}

	/** Part 003: takes the typed text as the field's date (reformats it; an invalid text stays). */
	public void parseInput() {
		Date date = getDate();
		if (date != null) {
			setDate(date);
		}
	}
}
