package ch.talterio.jfw.convert.date;

/**
 * skeleton
 */
public class DateConverter {
}
