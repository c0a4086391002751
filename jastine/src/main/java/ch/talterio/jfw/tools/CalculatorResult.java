package ch.talterio.jfw.tools;

/** The dialog result holder (ch.talterio.jfw.util.ResultHolder) under the name some parts import. */
public class CalculatorResult extends ch.talterio.jfw.util.CalculationResult {

	/** Part 003: the result as the text put into a field, or null when there is none. */
	public String getValue() {
		// At most two decimals and no trailing zeros: 2.0 gives 2, 3.456 gives 3.46. The separator
		// follows the default locale.
		return getResult() == null ? null : new java.text.DecimalFormat("0.##").format(getResult());
	}
}
