package ch.talterio.jfw.format.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates as the program shows them (dd.MM.yyyy). */
public final class DateFormatter {

	private DateFormatter() {
	}

	public static String format(Date date) {
		// A new format per call, since SimpleDateFormat is not thread-safe; a null date gives an
		// empty text.
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
	}
}
