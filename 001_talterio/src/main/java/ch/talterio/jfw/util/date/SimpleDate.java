package ch.talterio.jfw.util.date;

import ch.talterio.jfw.types.date.CalendarDate;

/** A calendar day (year, month 0-11, day), e.g. the first day of the tax year. */
public class SimpleDate extends CalendarDate {

	private static final long serialVersionUID = 1L;

	/**
	 * month counts from 0: January is 0, December 11.
	 */
	public SimpleDate(int year, int month, int day) {
		super(year, month, day);
	}
}
