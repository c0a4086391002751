package ch.talterio.jfw.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers of the amount fields.
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * Rounds half up to at most {@code maxDecimals} places ({@code minDecimals} only affects how
	 * the amount is shown).
	 */
	public static double round(double value, int minDecimals, int maxDecimals) {
		if (Double.isNaN(value) || Double.isInfinite(value) || maxDecimals < 0) {
			return value;
		}
		// Going through Double.toString rounds the decimal that is shown, not the binary value:
		// 2.675 to 2 places gives 2.68, not 2.67.
		return new BigDecimal(Double.toString(value)).setScale(maxDecimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** The number of digits of the whole part (sign not counted; 0 has one digit). */
	public static int countDigits(double value) {
		// The cast truncates toward zero, so 9.99 has one digit; values beyond the long range
		// clamp to Long.MAX_VALUE (19 digits).
		long whole = (long) Math.abs(value);
		return whole == 0 ? 1 : String.valueOf(whole).length();
	}
}
