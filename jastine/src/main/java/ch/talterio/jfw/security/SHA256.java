package ch.talterio.jfw.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of a byte array.
 */
public class SHA256 {

	public byte[] digest(byte[] data) throws NoSuchAlgorithmException {
		// A new MessageDigest per call, so one instance may be shared by threads.
		return MessageDigest.getInstance("SHA-256").digest(data);
	}
}
