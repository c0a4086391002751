package ch.talterio.jfw.gui;

/**
 * An input component that can tell whether its input is valid (and tells the user when not).
 */
public interface Validatable {

	/**
	 * The only method an implementation must supply. All the defaults below come down to it.
	 */
	boolean isInputValid();

	/** Checks the input again (telling the user when it is not valid); returns {@link #isInputValid()}. */
	default boolean validateInput() {
		return isInputValid();
	}

	/** Tells the user why the input is not valid (checks it again). */
	default void showValidationError() {
		validateInput();
	}

	/** Whether the input may be taken over as it is. */
	default boolean isAcceptable() {
		return isInputValid();
	}
}
