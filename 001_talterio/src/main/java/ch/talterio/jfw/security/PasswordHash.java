package ch.talterio.jfw.security;

/**
 * The key a password protects a tax file with: set the password, take the key (getHash) that the
 * return's file is encrypted and checked with ({@link CipherKey}: derived, never stored as text).
 */
public class PasswordHash {

	private CipherKey key;

	public void setPassword(String password) {
		key = new CipherKey(password);
	}

	public CipherKey getHash() {
		// Null until setPassword has been called.
		return key;
	}
}
