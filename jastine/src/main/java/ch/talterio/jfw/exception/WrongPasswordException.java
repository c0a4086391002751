package ch.talterio.jfw.exception;

/**
 * Another name of {@link ch.talterio.jfw.security.WrongPasswordException}.
 */
public class WrongPasswordException extends ch.talterio.jfw.security.WrongPasswordException {

	private static final long serialVersionUID = 1L;

	public WrongPasswordException(String message) {
		super(message);
	}
}
