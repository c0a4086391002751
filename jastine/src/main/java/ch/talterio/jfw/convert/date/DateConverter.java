package ch.talterio.jfw.convert.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Time stamps in stored files: {@code yyyy-MM-dd'T'HH:mm:ss}.
 */
public final class DateConverter {

	public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	private DateConverter() {
	}

	/** The time stamp as text; "" for none. */
	public static String format(Calendar date) {
		// A new SimpleDateFormat on each call, since instances are not thread-safe.
		return date == null ? "" : new SimpleDateFormat(PATTERN).format(date.getTime());
	}

	/** The time stamp of the text; null for an empty or unreadable text. */
	public static GregorianCalendar parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			GregorianCalendar c = new GregorianCalendar();
			// Both directions use the default time zone, and this format keeps the default lenient
			// parsing.
			c.setTime(new SimpleDateFormat(PATTERN).parse(text.trim()));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}
}
