package ch.talterio.jastine.model;

/**
 * A number field (implemented by {@link DecimalField}).
 */
public interface NumericValue {

	/** The value as shown. */
	String getFormattedText();

	/** The number pattern (DecimalFormat). */
	String getPattern();

	/** The value as text in the field's format. */
	String formatValue();
}
