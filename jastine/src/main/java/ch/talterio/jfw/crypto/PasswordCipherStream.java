package ch.talterio.jfw.crypto;

import java.io.FilterInputStream;
import java.io.InputStream;

import ch.talterio.jfw.security.CipherKey;

/**
 * An encrypted input together with the password that opens it; read the plain data through a
 * decrypting stream built on it.
 */
public class PasswordCipherStream extends FilterInputStream {

	private final CipherKey key;

	public PasswordCipherStream(InputStream in, String password) {
		// Reading this stream yields the encrypted bytes unchanged; decrypt them with getKey.
		super(in);
		// The key is built once, from the password given here.
		this.key = new CipherKey(password);
	}

	public InputStream getEncryptedStream() {
		return in;
	}

	public CipherKey getKey() {
		return key;
	}
}
