package ch.talterio.jfw.number.money;

import java.math.BigDecimal;

/**
 * An amount of money as read from a tax document (a decimal number, e.g. "1234.50").
 */
public final class Money {

	private final BigDecimal amount;

	private Money(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * @param text the amount as decimal number
	 * @throws NumberFormatException if the text is no decimal number
	 */
	public static Money parse(String text) {
		// Surrounding blanks are allowed, e.g. " 1234.50 " keeps scale 2. A null text throws
		// NullPointerException.
		return new Money(new BigDecimal(text.trim()));
	}
}
