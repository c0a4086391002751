package ch.talterio.jastine.persistence;

import ch.talterio.jfw.error.JfwException;

/**
 * A persistence operation failed; the cause (e.g. a {@link ch.talterio.jfw.security.PasswordException}
 * or a FileNotFoundException) tells why.
 */
public class JstCauseException extends JfwException {

	private static final long serialVersionUID = 1L;

	public JstCauseException(String message) {
		super(message);
	}

	public JstCauseException(String message, Throwable cause) {
		super(message, cause);
	}

	public JstCauseException(Throwable cause) {
		// The message is copied from the cause; a null cause gives a null message instead of
		// failing.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
