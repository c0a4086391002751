package ch.talterio.jfw.util;

import java.util.Locale;

/**
 * Another name of {@link StringUtils} (part 004), with the locale text form "de_CH" used in
 * recorder scripts.
 */
public class JfwUtil extends StringUtils {

	protected JfwUtil() {
	}

	/** "de_CH" -> de-CH, "de" -> de; null or empty text gives null. */
	public static Locale parseLocale(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		// The split stops at three parts, so the variant may hold underscores itself: "de_CH_x_y"
		// gives the variant "x_y".
		String[] parts = text.trim().split("_", 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/** The inverse of {@link #parseLocale(String)}; null gives "". */
	public static String formatLocale(Locale locale) {
		// Locale.toString gives the "de_CH" form that parseLocale reads back.
		return locale == null ? "" : locale.toString();
	}
}
