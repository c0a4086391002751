package ch.talterio.jfw.types.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The date of a date field (a {@link GregorianCalendar}; the plain constructor gives now).
 * Texts are dd.MM.yyyy.
 */
public class CalendarDate extends DateValue {

	private static final long serialVersionUID = 1L;

	public CalendarDate() {
		super();
	}

	public CalendarDate(int year, int month, int day) {
		super(year, month, day);
	}

	public CalendarDate(Date date) {
		super(date);
	}

	/**
	 * The date of the text, null when it is empty or no date. A text y-m-d is the framework's
	 * internal form of a date, whose month is 0-based (Calendar.MONTH: the barcode populater and
	 * the test recorder store the month one less).
	 */
	public static CalendarDate parse(String text) {
		// Only a four-digit year with a one- or two-digit month and day takes this path, e.g.
		// 2021-0-15.
		if (text != null && text.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] ymd = text.trim().split("-");
			// The month is handed on unchanged, with nothing subtracted, because the stored form
			// is already 0-based.
			return new CalendarDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		}
		try {
			// Any other text goes to the framework parser. A text it rejects with
			// IllegalArgumentException gives null.
			return new CalendarDate(ch.talterio.jfw.data.date.DateValue.parse(text).getTime());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The date as dd.MM.yyyy; "" for none. */
	public static String toText(Calendar date) {
		// A new format is made on each call because a shared SimpleDateFormat is not thread-safe.
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date.getTime());
	}

	/** The date as dd.MM.yyyy; null for none. */
	public static String asString(Calendar date) {
		// Differs from toText only when there is no date: null here, "" there.
		return date == null ? null : toText(date);
	}

	/** The date in the given pattern (SimpleDateFormat). */
	public String format(String pattern) {
		// Pattern letters follow SimpleDateFormat, e.g. "yyyy" gives the four-digit year.
		return new SimpleDateFormat(pattern).format(getTime());
	}

	/** The year of the date (e.g. 2021). */
	public int getYear() {
		return get(YEAR);
	}
}
