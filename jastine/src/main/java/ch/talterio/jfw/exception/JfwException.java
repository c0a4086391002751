package ch.talterio.jfw.exception;

/**
 * Another name of {@link ch.talterio.jfw.error.JfwException}.
 */
public class JfwException extends ch.talterio.jfw.error.JfwException {

	private static final long serialVersionUID = 1L;

	public JfwException(String message) {
		super(message);
	}

	public JfwException(String message, Throwable cause) {
		super(message, cause);
	}
}
