package ch.talterio.jfw.ui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Input field for a number shown with a fixed count of decimal digits and thousands
 * separators (Swiss style: 1'234.50). {@link #commitValue()} reads the typed text.
 */
public class NumberField extends ValidatingTextField {
	private static final long serialVersionUID = 1L;

	private int digits;
	private int minimumDigits;
	private int formatIndex;
	private Double numberValue;

	public NumberField() {
		super();
		setHorizontalAlignment(RIGHT);
	}

	/** Count of decimal digits shown. */
	public void setDigits(int digits) {
		this.digits = Math.max(0, digits);
		showValue();
	}

	public int getDigits() {
		return digits;
	}

	/** Count of decimal digits that are always shown (the rest only when not zero). */
	public void setMinimumDigits(int minimumDigits) {
		this.minimumDigits = Math.max(0, minimumDigits);
		showValue();
	}

	public int getMinimumDigits() {
		return minimumDigits;
	}

	/** Index of the number format chosen by the model (kept for the model's use). */
	public void setFormatIndex(int formatIndex) {
		this.formatIndex = formatIndex;
	}

	public int getFormatIndex() {
		return formatIndex;
	}

	private String pattern;

	/** A decimal format pattern (e.g. #,##0.00) that replaces the digit settings. */
	public void setPattern(String pattern) {
		this.pattern = pattern;
		showValue();
	}

	private DecimalFormat format() {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("de", "CH"));
		symbols.setGroupingSeparator('\'');
		symbols.setDecimalSeparator('.');
		if (pattern != null) return new DecimalFormat(pattern, symbols);
		DecimalFormat f = new DecimalFormat("#,##0", symbols);
		f.setMinimumFractionDigits(Math.min(minimumDigits, digits));
		f.setMaximumFractionDigits(digits);
		return f;
	}

	/** Reads the typed text as the value (none when empty or no number) and shows it formatted. */
	public void commitValue() {
		String text = getText().replace("'", "").replace(" ", "").replace(',', '.').trim();
		if (text.isEmpty()) {
			numberValue = null;
		} else {
			try {
				numberValue = Double.valueOf(text);
			} catch (NumberFormatException e) {
				try {
					numberValue = format().parse(getText().trim()).doubleValue();
				} catch (ParseException e2) {
					numberValue = null;
				}
			}
		}
		showValue();
	}

	public Double getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(Double value) {
		numberValue = value;
		showValue();
	}

	private void showValue() {
		setFieldValue(numberValue == null ? "" : format().format(numberValue));
	}

	/** The value of the field as a form component (see {@link #getItemValue()}). */
	public Object getFormValue() {
		return getItemValue();
	}

	/** The value of the field as written into the model. */
	public Object getItemValue() {
		commitValue();
		return numberValue;
	}
}
