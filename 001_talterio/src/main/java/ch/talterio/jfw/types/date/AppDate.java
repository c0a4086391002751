package ch.talterio.jfw.types.date;

import ch.talterio.jfw.data.date.DateValue;

/**
 * A calendar date under the name gr.nat uses: the date value the model's date fields hold
 * ({@link CalendarDate}, a {@link DateValue}); new instances hold today.
 */
public class AppDate extends CalendarDate {

	private static final long serialVersionUID = 1L;

	/**
	 * Relies on CalendarDate's no-argument constructor for today's date.
	 */
	public AppDate() {
	}
}
