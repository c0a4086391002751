package ch.talterio.jfw.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import ch.talterio.jfw.security.CipherKey;

/**
 * Writes the encrypted file format of the framework:
 * <pre>
 * "JFWC" (4 bytes) | version 1 (1 byte) | salt (16) | IV (16) | key check (32) | AES/CBC/PKCS5 data
 * </pre>
 * The AES key is derived from the {@link CipherKey} and the salt; the key check lets
 * {@link DecryptedInputStream} tell a wrong key before reading. {@link #close()} writes the last
 * block and closes the target.
 */
public class EncryptedOutputStream extends FilterOutputStream {

	static final byte[] MAGIC = { 'J', 'F', 'W', 'C' };
	static final int VERSION = 1;

	private boolean closed;

	public EncryptedOutputStream(OutputStream out, CipherKey key)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		super(out);
		// A fresh salt and IV for every stream, so the same key and data give different output.
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(salt);
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try {
			// The cipher is set up before any header byte is written, so a rejected key leaves the
			// target untouched.
			cipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey(salt), new IvParameterSpec(iv));
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// The header goes unencrypted straight to the target. Its order and sizes must match what
		// DecryptedInputStream reads.
		out.write(MAGIC);
		// write(int) writes only the low byte, so VERSION must stay below 256.
		out.write(VERSION);
		out.write(salt);
		out.write(iv);
		out.write(key.getCheck(salt));
		// From here on, every write goes through the cipher.
		this.out = new CipherOutputStream(out, cipher);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Hands the array to the cipher stream whole instead of byte by byte.
		out.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// A second close does nothing.
		if (!closed) {
			closed = true;
			// Closing the cipher stream writes the padded last block and closes the target.
			out.close();
		}
	}
}
