package ch.talterio.jfw.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key of an encrypted file: a password from which, with each file's salt, the AES key is
 * derived (PBKDF2-HMAC-SHA256). The plain constructor gives the program's own key for tax files;
 * a user password (see {@link PasswordKey}) protects a file further.
 */
public class CipherKey {

	/** Password of the program's own key, as the framework's callers name it. */
	static final String PROGRAM_PASSWORD = "<encryption-password>";

	/**
	 * Changing this or the 256-bit length changes every key and check value, so files written
	 * before no longer open.
	 */
	private static final int ITERATIONS = 10000;

	private char[] password;

	public CipherKey() {
		this(PROGRAM_PASSWORD);
	}

	public CipherKey(String password) {
		setPassword(password);
	}

	protected void setPassword(String password) {
		// A null password derives the same key as an empty one.
		this.password = (password == null ? "" : password).toCharArray();
	}

	/**
	 * Derives 32 bytes for the salt: the first 16 are the AES key, SHA-256 of all 32 is the
	 * check value stored in the file.
	 */
	byte[] derive(byte[] salt) throws NoSuchAlgorithmException {
		try {
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// 256 bits gives the 32 bytes that getSecretKey() and getCheck() both split from.
			return f.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256)).getEncoded();
		} catch (InvalidKeySpecException e) {
			// Mapped so callers handle one checked exception type.
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	/** The AES key for the salt. */
	public SecretKeySpec getSecretKey(byte[] salt) throws NoSuchAlgorithmException {
		// The full derivation runs on every call, once for the key and again for the check.
		byte[] d = derive(salt);
		byte[] k = new byte[16];
		// Only the first 16 bytes are used, so the key is AES-128.
		System.arraycopy(d, 0, k, 0, 16);
		return new SecretKeySpec(k, "AES");
	}

	/** The check value for the salt (tells a wrong password before any data is read). */
	public byte[] getCheck(byte[] salt) throws NoSuchAlgorithmException {
		// Hashes all 32 bytes, so a match confirms the same password and salt.
		return MessageDigest.getInstance("SHA-256").digest(derive(salt));
	}

	static boolean equal(byte[] a, byte[] b) {
		// Arrays of different lengths are unequal; the comparison covers the whole array.
		return MessageDigest.isEqual(a, b);
	}
}
