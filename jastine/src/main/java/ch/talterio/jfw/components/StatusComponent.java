package ch.talterio.jfw.components;

/** An input component whose validation state the form controller reads. */
public interface StatusComponent {

	/**
	 * The status object the controller reads and sets errors on.
	 */
	FieldStatus getFieldStatus();
}
