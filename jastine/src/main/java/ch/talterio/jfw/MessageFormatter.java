/*
 * Formats a pattern with MessageFormat and returns the pattern unchanged when MessageFormat
 * rejects it.
 */
package ch.talterio.jfw;

import java.text.MessageFormat;

/**
 * Fills {0}, {1} ... of a (log) message.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static String format(String pattern, Object[] args) {
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}
}
