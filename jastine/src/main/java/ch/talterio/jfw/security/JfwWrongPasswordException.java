package ch.talterio.jfw.security;

/**
 * Thrown by {@link ch.talterio.jfw.io.DecryptedInputStream} when the key does not open the file.
 */
public class JfwWrongPasswordException extends WrongPasswordException {

	private static final long serialVersionUID = 1L;

	/**
	 * Caught by any handler of WrongPasswordException, PasswordException or IOException.
	 */
	public JfwWrongPasswordException(String message) {
		super(message);
	}
}
