package ch.talterio.jfw.types.date;

/**
 * skeleton
 */
public class CalendarDate {
}
