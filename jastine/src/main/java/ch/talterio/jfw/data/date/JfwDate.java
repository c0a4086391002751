package ch.talterio.jfw.data.date;

import java.util.Date;

/**
 * A point in time (the plain constructor gives now); {@link #getTime()} gives the Date.
 */
public class JfwDate extends DateValue {

	private static final long serialVersionUID = 1L;

	public JfwDate() {
		super();
	}

	public JfwDate(Date date) {
		super(date);
	}

	/** An independent copy (null for null). */
	public static JfwDate copyOf(JfwDate date) {
		// Only the instant is carried over; the zone and other calendar settings are the defaults.
		return date == null ? null : new JfwDate(date.getTime());
	}
}
