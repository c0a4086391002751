package ch.talterio.jfw.util;

/** Text helpers under the name program 002's CSV export imports (thin subclass of {@link StringUtils}). */
public class TextUtil extends StringUtils {

	/**
	 * The text as a CSV field: null gives an empty field; a text with the separator ';', a quote or
	 * a line break is quoted (quotes doubled).
	 */
	public static String toSafeString(String s) {
		if (s == null) {
			return "";
		}
		if (s.indexOf(';') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
			// E.g. a;b gives "a;b", and say "x" gives "say ""x""".
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}
}
