package ch.talterio.jfw.gui;

import java.text.NumberFormat;

/**
 * An input field for numbers, shown in a number format.
 */
public class NumberInput extends InputField {

	/**
	 * Uses the default locale's number format until setFormat replaces it.
	 */
	private NumberFormat format = NumberFormat.getNumberInstance();

	public NumberInput() {
		super();
	}

	public void setFormat(NumberFormat format) {
		this.format = format;
	}

	public NumberFormat getFormat() {
		return format;
	}
}
