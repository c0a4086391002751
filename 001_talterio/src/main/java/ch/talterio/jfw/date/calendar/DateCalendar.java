package ch.talterio.jfw.date.calendar;

import java.util.GregorianCalendar;

import ch.talterio.jfw.data.date.DateValue;

/**
 * A calendar date that reads itself from a text (dd.MM.yyyy, yyyy-MM-dd or yyyyMMdd, as
 * {@link DateValue#parse(String)}).
 */
public class DateCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	/** Sets this date to the one in the text; an empty or unreadable text throws IllegalArgumentException. */
	public void parse(String text) {
		// Only the instant is taken; this calendar's time zone stays as it was. When the parse
		// throws, the date is left unchanged.
		setTime(DateValue.parse(text).getTime());
	}
}
