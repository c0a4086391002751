package ch.talterio.jfw.util;

/**
 * A value entered into a field while it is validated: the input as entered and the value it is
 * converted to (at first the input itself).
 */
public class InputValue implements ValueField {

	private final Object input;
	private Object value;

	public InputValue(Object input) {
		this.input = input;
		// The value starts out as the input, so a field that was never converted reads back what
		// was entered.
		this.value = input;
	}

	/** The input as entered. */
	public Object getInput() {
		return input;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	/** The value as a number (0 when it is none). */
	@Override
	public double doubleValue() {
		return StringUtils.toDouble(value);
	}
}
