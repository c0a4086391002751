/*
 * Passes every constructor through to the data package's DateValue, so code using this package
 * gets the same date type.
 */
package ch.talterio.jfw.types.date;

import java.util.Date;

/**
 * Another name of {@link ch.talterio.jfw.data.date.DateValue}.
 */
public class DateValue extends ch.talterio.jfw.data.date.DateValue {

	private static final long serialVersionUID = 1L;

	public DateValue() {
		super();
	}

	public DateValue(int year, int month, int day) {
		super(year, month, day);
	}

	public DateValue(Date date) {
		super(date);
	}

	/**
	 * Parses with the data package's parser, then rewraps the resulting time as this type; parse
	 * errors are not caught here.
	 */
	public static DateValue parse(String text) {
		return new DateValue(ch.talterio.jfw.data.date.DateValue.parse(text).getTime());
	}
}
