package ch.talterio.jfw.util;

import java.util.Calendar;
import java.util.Date;

/** Helpers of program 002's firm data dialog (thin subclass of {@link StringUtils}). */
public class Util extends StringUtils {

	/** 1.0 for true, 0.0 for false (yes/no fields hold 0/1). */
	public static double toDouble(boolean value) {
		return value ? 1.0 : 0.0;
	}

	/** The date as calendar, null for null. */
	public static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		// Calendar.getInstance uses the default time zone and locale, so values follow the
		// machine's settings.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/** Whether the text is set (not null, not blank). */
	public static boolean isSet(String s) {
		return hasText(s);
	}
}
