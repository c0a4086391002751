/*
 * Opens a stream written by EncryptedOutputStream. The constructor reads a fixed header of magic
 * bytes, version, salt, IV and key check, and throws on a foreign format or a wrong key. All later
 * bytes are then read through an AES-CBC cipher, so the header is consumed from the given stream
 * before decryption begins.
 */
package ch.talterio.jfw.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import ch.talterio.jfw.security.CipherKey;
import ch.talterio.jfw.security.JfwWrongPasswordException;

/**
 * Reads what {@link EncryptedOutputStream} wrote. The constructor reads the header and throws
 * {@link JfwWrongPasswordException} when the key does not open the file, an IOException when the
 * data is not in this format.
 */
public class DecryptedInputStream extends FilterInputStream {

	public DecryptedInputStream(InputStream in, CipherKey key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, JfwWrongPasswordException, IOException {
		super(in);
		DataInputStream data = new DataInputStream(in);
		byte[] magic = new byte[4];
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		byte[] check = new byte[32];
		int version;
		// The header is 4+1+16+16+32 = 69 bytes; a stream that ends sooner is reported as a
		// FormatException rather than a bare EOFException.
		try {
			data.readFully(magic);
			version = data.readUnsignedByte();
			data.readFully(salt);
			data.readFully(iv);
			data.readFully(check);
		} catch (EOFException e) {
			throw new FormatException("not an encrypted file (too short)");
		}
		if (!Arrays.equals(magic, EncryptedOutputStream.MAGIC) || version != EncryptedOutputStream.VERSION) {
			throw new FormatException("not an encrypted file of version " + EncryptedOutputStream.VERSION);
		}
		// Comparing the stored check with the key's check for this salt tells a wrong key apart
		// from corrupt data before any decryption starts.
		if (!MessageDigest.isEqual(check, key.getCheck(salt))) {
			throw new JfwWrongPasswordException("the key does not open the file");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		try {
			cipher.init(Cipher.DECRYPT_MODE, key.getSecretKey(salt), new IvParameterSpec(iv));
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// Replacing the filter's in field sends every later read through the cipher, starting
		// right after the header.
		this.in = new CipherInputStream(in, cipher);
	}

	/** The data is not in the encrypted file format. */
	public static class FormatException extends IOException {

		private static final long serialVersionUID = 1L;

		public FormatException(String message) {
			super(message);
		}
	}
}
