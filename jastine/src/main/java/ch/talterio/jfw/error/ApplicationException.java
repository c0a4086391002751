package ch.talterio.jfw.error;

/**
 * An operation of the application failed.
 */
public class ApplicationException extends JfwException {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
