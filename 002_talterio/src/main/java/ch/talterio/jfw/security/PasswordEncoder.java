package ch.talterio.jfw.security;

import ch.talterio.jfw.crypto.PasswordDigest;

/**
 * Checks a password of a tax return (1 to 20 characters, no blanks) and gives the encoded form
 * stored with the return (its {@link PasswordDigest}).
 */
public class PasswordEncoder {

	public static final int MAX_LENGTH = 20;

	private byte[] encoded;

	/** Whether the password meets the rules; when it does, {@link #getEncoded()} holds its digest. */
	public boolean accept(String password) {
		// Cleared first, so a rejected password never leaves an earlier digest behind.
		encoded = null;
		if (password == null || password.length() == 0 || password.length() > MAX_LENGTH) {
			return false;
		}
		for (int i = 0; i < password.length(); i++) {
			// Control characters are refused as well as blanks, e.g. a tab or a line break.
			if (Character.isWhitespace(password.charAt(i)) || Character.isISOControl(password.charAt(i))) {
				return false;
			}
		}
		PasswordDigest digest = new PasswordDigest();
		digest.update(password);
		encoded = digest.digest();
		return true;
	}

	/** The digest of the password last accepted, or null. */
	public byte[] getEncoded() {
		return encoded;
	}
}
