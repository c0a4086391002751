package ch.talterio.jastine.model;

/**
 * A form instance could not be created (its element or parent instance is missing).
 */
public class FormException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers that create instances need not declare it.
	 */
	public FormException(String message) {
		super(message);
	}
}
