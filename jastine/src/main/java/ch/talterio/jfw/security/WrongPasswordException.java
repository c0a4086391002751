package ch.talterio.jfw.security;

/**
 * The password (key) does not open the encrypted file.
 */
public class WrongPasswordException extends PasswordException {

	private static final long serialVersionUID = 1L;

	public WrongPasswordException(String message) {
		// A PasswordException, so I/O handlers catch it as IOException.
		super(message);
	}
}
