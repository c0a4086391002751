/*
 * Wraps an output stream so that everything written to it is Blowfish-encrypted with a fresh
 * random 128-bit key. Construction first writes a plain header to the underlying stream: the bytes
 * of JFW_1.0, then a password digest, then the raw key. All later writes pass through a
 * CipherOutputStream over that same stream.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class IAEncryptableOutputStream extends OutputStream {
	private CipherOutputStream cipherStream;

	private OutputStream defOut;

	private byte[] rawKey;

	private byte[] pwDigest;

	/**
	 * Only the public constructors call this, since they set the digest and write the header,
	 * which must come before any ciphertext.
	 */
	private IAEncryptableOutputStream(OutputStream pOut) throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException {
		defOut = pOut;

		KeyGenerator kgen = KeyGenerator.getInstance("Blowfish");

		// 128 bits gives a 16-byte raw key, so with a 20-byte SHA digest the header is 7 + 20 + 16
		// = 43 bytes.
		kgen.init(128);

		SecretKey skey = kgen.generateKey();

		rawKey = skey.getEncoded();

		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "Blowfish");

		Cipher cipher = Cipher.getInstance("Blowfish");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		cipherStream = new CipherOutputStream(defOut, cipher);
	}

	public IAEncryptableOutputStream(OutputStream pOut, IAPassword pPW)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException {
		this(pOut);

		pwDigest = pPW.getMessageDigest();

		writeHeader();
	}

	public IAEncryptableOutputStream(OutputStream out, byte[] digest)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException {
		this(out);

		pwDigest = digest;

		writeHeader();
	}

	public void write(int b) throws IOException {
		cipherStream.write(b);
	}

	/**
	 * Flush errors are ignored so that closing still happens. Closing the CipherOutputStream
	 * writes the final cipher block and closes the wrapped stream.
	 */
	public void close() throws IOException {
		try {
			flush();
		} catch (IOException ignored) {
		}

		cipherStream.close();

		super.close();
	}

	public void flush() throws IOException {
		cipherStream.flush();

		defOut.flush();

		super.flush();
	}

	public void write(byte[] b, int off, int len) throws IOException {
		cipherStream.write(b, off, len);
	}

	public void write(byte[] b) throws IOException {
		cipherStream.write(b);
	}

	private void writeHeader() throws IOException {
		String version = "JFW_1.0";

		defOut.write(version.getBytes());

		defOut.write(pwDigest);

		defOut.write(rawKey);

		defOut.flush();
	}
}
