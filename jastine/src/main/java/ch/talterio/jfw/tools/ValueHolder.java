package ch.talterio.jfw.tools;

/**
 * A value being checked and converted (see the column checks).
 */
public class ValueHolder {

	/**
	 * Mutable, so a check may replace the value with its converted form.
	 */
	private Object value;

	public ValueHolder(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
