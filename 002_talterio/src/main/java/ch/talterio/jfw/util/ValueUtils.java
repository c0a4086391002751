package ch.talterio.jfw.util;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Comparisons of field values (program 002's upload): a value is a number, a text holding a
 * number, or null. {@link #init()} takes the number format of the current language.
 */
public final class ValueUtils {

	private static NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

	private ValueUtils() {
	}

	/** Reads numbers in the format of the current language from now on. */
	public static synchronized void init() {
		// Call after a language change; until then, numbers parse in the earlier default locale.
		// Synchronized with isEqual because NumberFormat is not thread-safe.
		format = NumberFormat.getInstance(Locale.getDefault());
	}

	/** Whether the value is the number (a text is read as number; null and other texts are not). */
	public static synchronized boolean isEqual(Object value, int number) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue() == number;
		}
		if (value instanceof Boolean) {
			// True equals 1; false equals every other number.
			return ((Boolean) value).booleanValue() == (number == 1);
		}
		if (value == null) {
			return false;
		}
		String text = value.toString().trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = format.parse(text, pos);
		// The whole text must parse. A partly read text, e.g. 1x, falls back to
		// Double.parseDouble, and 1x fails both.
		if (n == null || pos.getIndex() != text.length()) {
			try {
				return Double.parseDouble(text) == number;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return n.doubleValue() == number;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
