package ch.talterio.jfw.util.date;

import java.util.GregorianCalendar;

/** A calendar in the program's time zone and locale (the default ones). */
public class LocalCalendar extends GregorianCalendar {
	/**
	 * The default constructor gives the current time in the default zone and locale.
	 */
	private static final long serialVersionUID = 1L;
}
