package ch.talterio.jfw.types.date;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date value held by a date element, with the year arithmetic the validations use.
 */
public class DateField extends DateValue {

	private static final long serialVersionUID = 1L;

	public DateField() {
		super();
	}

	public DateField(Date date) {
		super(date);
	}

	/** The calendar year of the date. */
	public static int yearOf(Date date) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	/** The calendar year of the date field. */
	public static int fieldYear(DateField date) {
		return date.get(Calendar.YEAR);
	}

	/**
	 * The full years from one date to the other; negative when the second lies before the first.
	 */
	public static int yearsBetween(DateField from, DateField to) {
		boolean negative = to.before(from);
		Calendar a = negative ? to : from;
		Calendar b = negative ? from : to;
		int years = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		if (b.get(Calendar.MONTH) < a.get(Calendar.MONTH)
				|| b.get(Calendar.MONTH) == a.get(Calendar.MONTH)
						&& b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)) {
			years--;
		}
		return negative ? -years : years;
	}
}
