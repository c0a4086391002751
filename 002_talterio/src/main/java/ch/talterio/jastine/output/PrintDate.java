package ch.talterio.jastine.output;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The creation time written into program 002's upload container (XML date-time). */
public final class PrintDate {

	private PrintDate() {
	}

	/** Now, e.g. "2022-03-31T14:05:09". */
	public static String getDruckdatumzeit() {
		// This uses the local time zone and writes no offset. A new format is made on every call,
		// since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
