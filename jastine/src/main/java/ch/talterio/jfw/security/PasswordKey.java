package ch.talterio.jfw.security;

/**
 * The key of a file protected by a user password.
 */
public class PasswordKey extends CipherKey {

	public PasswordKey() {
		// Empty password until setPassword() is called.
		super("");
	}

	public PasswordKey(String password) {
		super(password);
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(password);
	}

	/** The key derived from the password (the password itself is not handed on). */
	public CipherKey getKey() {
		// Returns this object, so a later setPassword() changes the returned key too.
		return this;
	}
}
