package ch.talterio.jastine.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the program writes them into its documents.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/** Now as print date and time, e.g. "2022-03-31T14:05:09" (XML date-time). */
	public static String getDruckdatumzeit() {
		// Local time with no zone offset. A new format is made per call because SimpleDateFormat
		// is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
