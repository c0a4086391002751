package ch.talterio.jastine.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Day and year arithmetic of gr.nat's master data: days of tax liability and years entered with two
 * digits.
 */
public class DayCounter {

	/** The days from the first to the last date, both counted (01.01.-31.12.2021: 365); 0 when a date is missing or the range is reversed. */
	public static int countDays(Calendar from, Calendar to) {
		if (from == null || to == null) {
			return 0;
		}
		// Only year, month and day are copied, so the inputs' time of day does not count.
		Calendar a = new GregorianCalendar(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		Calendar b = new GregorianCalendar(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		if (b.before(a)) {
			return 0;
		}
		long millis = b.getTimeInMillis() - a.getTimeInMillis();
		// Rounding absorbs the hour lost or gained at a daylight-saving change; 23 h counts as one
		// day.
		return (int) Math.round(millis / 86400000.0) + 1;
	}

	/**
	 * A year entered (two digits: in the century that keeps it at or before the given year) no
	 * later than the given year; null for no year (0 or less).
	 */
	public static Double clampToYear(Double value, int year) {
		if (value == null || value.doubleValue() <= 0) {
			return null;
		}
		int y = value.intValue();
		if (y < 100) {
			// With year 2022: 21 becomes 2021, while 25 gives 2025, which is above 2022, so it
			// becomes 1925.
			y += year - year % 100;
			if (y > year) {
				y -= 100;
			}
		}
		// Later four-digit years are cut back: 2030 becomes 2022. Fractions are dropped by
		// intValue.
		return Double.valueOf(Math.min(y, year));
	}
}
