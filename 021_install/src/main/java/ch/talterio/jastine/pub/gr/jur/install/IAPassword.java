/*
 * Holds an optional clear-text password of 4 to 16 characters and turns it into a SHA digest for
 * the header of IAEncryptableOutputStream.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IAPassword {
	private String clearText = null;

	public IAPassword() {
	}

	public String getClearTextPassword() {
		return clearText;
	}

	public boolean setClearTextPassword(String pClearText) {
		if (pClearText != null
				&& (pClearText.length() < 4 || pClearText.length() > 16)) {
			return false;
		}

		clearText = pClearText;

		return true;
	}

	public byte[] getMessageDigest() {
		if (clearText != null) {
			MessageDigest digester = null;

			try {
				digester = MessageDigest.getInstance("SHA");

				return digester.digest(clearText.getBytes());
			} catch (NoSuchAlgorithmException e) {
			}
		}

		// Without a password, or if SHA is unavailable, 20 zero bytes keep the digest the same
		// length as a SHA result.
		return new byte[20];
	}
}
