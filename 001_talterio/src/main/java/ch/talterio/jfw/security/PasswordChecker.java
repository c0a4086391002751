package ch.talterio.jfw.security;

import ch.talterio.jastine.persistence.file.FileHandle;
import ch.talterio.jastine.pub.gr.nat.Start;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Tells whether a text is the password of the open return (a return without password takes the empty text). */
public class PasswordChecker {

	private static final byte[] SALT = "PasswordChecker".getBytes();

	public boolean check(String password) {
		FileHandle current = Start.getInstance().getCurrentForm();
		CipherKey key = current == null ? null : current.getPassword();
		if (key == null) {
			// With no open return, or a return without password, only null or the empty text
			// passes.
			return password == null || password.length() == 0;
		}
		try {
			// isEqual compares the whole arrays and does not stop at the first difference.
			return MessageDigest.isEqual(key.getCheck(SALT), new CipherKey(password).getCheck(SALT));
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
}
