package ch.talterio.jfw.types.date;

import ch.talterio.jfw.data.date.DateValue;

/**
 * A calendar date under the name gr.nat uses (see {@link DateValue}); new instances hold today.
 */
public class AppDate extends DateValue {

	private static final long serialVersionUID = 1L;

	public AppDate() {
	}
}
