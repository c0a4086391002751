package ch.talterio.jastine.document;

/** A tax document could not be checked against its schema. */
public class ValidationException extends DocumentException {

	private static final long serialVersionUID = 1L;

	/**
	 * A DocumentException, so callers of load and validate can catch both with one handler.
	 */
	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
