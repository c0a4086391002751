package ch.talterio.jfw.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of a password (program 002: the password hash of a tax return).
 */
public class PasswordDigest {

	private final MessageDigest digest;

	public PasswordDigest() {
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(String password) {
		// UTF-8 gives the same hash whatever the platform's default charset.
		digest.update(password.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Resets the digest for a new password.
	 */
	public byte[] digest() {
		return digest.digest();
	}
}
