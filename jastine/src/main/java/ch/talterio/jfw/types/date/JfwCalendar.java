package ch.talterio.jfw.types.date;

import java.util.Calendar;

/** CalendarDate under the name 006 inside and attachments import. */
public class JfwCalendar extends CalendarDate {
	private static final long serialVersionUID = 1L;

	public JfwCalendar() {
		super();
	}

	/** The date as dd.MM.yyyy; null for none. */
	public static String formatCalendar(Calendar date) {
		// Null when there is no date, unlike toText, which gives an empty text.
		return asString(date);
	}
}
