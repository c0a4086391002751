package ch.talterio.jfw.data.date;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A calendar date (months count from 0, as in {@link GregorianCalendar}). The plain constructor
 * gives today. Texts are read as dd.MM.yyyy, yyyy-MM-dd or yyyyMMdd.
 */
public class DateValue extends GregorianCalendar implements ch.talterio.jfw.types.value.ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The patterns are tried in this order; the first that reads the whole text wins.
	 */
	private static final String[] PATTERNS = { "dd.MM.yyyy", "yyyy-MM-dd", "yyyyMMdd", "d.M.yyyy" };

	public DateValue() {
		super();
	}

	public DateValue(int year, int month, int day) {
		super(year, month, day);
	}

	public DateValue(Date date) {
		// super() first sets the current time; setTime then replaces it, keeping the default time
		// zone.
		super();
		setTime(date);
	}

	/** The format of stored and exchanged dates: dd.MM.yyyy. */
	public static DateFormat getDefaultFormat() {
		// A new format on each call: SimpleDateFormat is not thread-safe, and callers may change
		// the one returned.
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		f.setLenient(false);
		return f;
	}

	/** The format dates are shown in: dd.MM.yyyy. */
	public static DateFormat getDisplayFormat() {
		return getDefaultFormat();
	}

	/**
	 * Reads a date; an empty or unreadable text throws IllegalArgumentException.
	 */
	public static DateValue parse(String text) {
		if (text == null || text.trim().length() == 0) {
			throw new IllegalArgumentException("no date");
		}
		String t = text.trim();
		for (int i = 0; i < PATTERNS.length; i++) {
			SimpleDateFormat f = new SimpleDateFormat(PATTERNS[i]);
			// Not lenient, so a day or month out of range is rejected instead of rolling over.
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(t, pos);
			// The index check rejects texts with trailing characters that a pattern would
			// otherwise ignore.
			if (d != null && pos.getIndex() == t.length()) {
				return new DateValue(d);
			}
		}
		throw new IllegalArgumentException("not a date: " + text);
	}

	/** The date in the default format. */
	public static String toText(Calendar date) {
		return date == null ? "" : getDefaultFormat().format(date.getTime());
	}

	public String format(DateFormat format) {
		return format.format(getTime());
	}

	@Override
	public String toString() {
		return toText(this);
	}
}
