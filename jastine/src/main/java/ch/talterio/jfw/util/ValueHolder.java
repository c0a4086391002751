package ch.talterio.jfw.util;

/**
 * Holds a value to be checked or set (e.g. the value a field's validity is checked for).
 */
public class ValueHolder {

	/**
	 * The value is final, so a new holder is made for each value instead of updating one.
	 */
	private final Object value;

	public ValueHolder(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
