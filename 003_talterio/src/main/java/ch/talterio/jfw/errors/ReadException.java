package ch.talterio.jfw.errors;

/** Data could not be read (part 003's attachment dialog). */
public class ReadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; the cause carries the failure.
	 */
	public ReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
