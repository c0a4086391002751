package ch.talterio.jfw.util;

/**
 * Text helpers (another name of {@link StringUtils} for the programs).
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean hasText(String s) {
		return StringUtils.hasText(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isEqual(Object a, Object b) {
		return StringUtils.isEqual(a, b);
	}

	public static int length(String s) {
		return StringUtils.lengthOf(s);
	}

	/**
	 * A value that is set and not "false" or "0" is true: a flag "true"/"1", or a date that is set
	 * (the completion date MDT_DSterkAbgeschlossen set means completed).
	 */
	public static boolean isTrue(String s) {
		// The comparison is on the trimmed text: " false " and "0" are false, and any other text
		// that is set, e.g. a date, is true.
		return hasText(s) && !"false".equalsIgnoreCase(s.trim()) && !"0".equals(s.trim());
	}

	/**
	 * Check digit of a number's digits: with {@code modulo10} the recursive modulo-10 digit
	 * (reference numbers), else the modulo-11 digit with weights 5,4,3,2,7,6,5,4 (company
	 * numbers; 10 means the number can have no valid check digit).
	 */
	public static int checkDigit(String digits, boolean modulo10) {
		if (modulo10) {
			int[] table = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };
			int carry = 0;
			for (int i = 0; i < digits.length(); i++) {
				char c = digits.charAt(i);
				if (Character.isDigit(c)) {
					// Characters that are not digits are skipped, so spaces between groups do not
					// change the result.
					carry = table[(carry + (c - '0')) % 10];
				}
			}
			// This gives the digit that brings the final carry to zero; a carry of 0 gives 0.
			return (10 - carry) % 10;
		}
		int[] weights = { 5, 4, 3, 2, 7, 6, 5, 4 };
		int sum = 0;
		for (int i = 0, w = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			if (Character.isDigit(c)) {
				// The weights repeat after eight digits and advance only on digits, not on skipped
				// characters.
				sum += (c - '0') * weights[w % weights.length];
				w++;
			}
		}
		// Example: a sum of 22 gives 11, which maps to 0; a sum of 23 gives 10.
		int d = 11 - sum % 11;
		return d == 11 ? 0 : d;
	}
}
