package ch.talterio.jfw.security;

import java.io.IOException;

/**
 * A file could not be read with the given password.
 */
public class PasswordException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * An IOException, so it passes through I/O handlers that catch that type.
	 */
	public PasswordException(String message) {
		super(message);
	}
}
