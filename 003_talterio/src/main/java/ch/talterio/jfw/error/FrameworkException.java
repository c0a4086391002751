package ch.talterio.jfw.error;

/** A framework service failed; the cause tells why (e.g. OutOfMemoryError while converting an image). */
public class FrameworkException extends JfwException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, e.g. an OutOfMemoryError, so callers can see what failed underneath.
	 */
	public FrameworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
