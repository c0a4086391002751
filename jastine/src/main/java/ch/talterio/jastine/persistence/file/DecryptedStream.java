package ch.talterio.jastine.persistence.file;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import ch.talterio.jfw.crypto.PasswordCipherStream;
import ch.talterio.jfw.io.DecryptedInputStream;

/**
 * The plain data of an encrypted tax file opened with a password.
 */
class DecryptedStream extends DecryptedInputStream {

	DecryptedStream(PasswordCipherStream cipher)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		// The cipher supplies both the encrypted source and its key; key or algorithm failures go
		// to the caller.
		super(cipher.getEncryptedStream(), cipher.getKey());
	}
}
