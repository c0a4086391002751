/*
 * Checked exception base: callers must catch or declare it, and each constructor passes its
 * arguments unchanged to Exception.
 */
package ch.talterio.jfw.error;

/**
 * Base of the framework's checked exceptions.
 */
public class JfwException extends Exception {

	private static final long serialVersionUID = 1L;

	public JfwException() {
		super();
	}

	public JfwException(String message) {
		super(message);
	}

	public JfwException(String message, Throwable cause) {
		super(message, cause);
	}

	public JfwException(Throwable cause) {
		super(cause);
	}
}
