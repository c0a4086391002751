package ch.talterio.jfw.components;

/** The validation state of an input field: mandatory or not, filled or not, and its error. */
public interface FieldStatus {

	/** Checks the field's value and sets or clears its error. */
	void validate();

	/** Sets the error shown at the field: level (0 none), message key and its arguments. */
	void setError(int level, String key, Object[] args);

	/**
	 * Together with hasValue: a mandatory field without a value counts as an empty mandatory
	 * field.
	 */
	boolean isMandatory();

	boolean hasValue();
}
