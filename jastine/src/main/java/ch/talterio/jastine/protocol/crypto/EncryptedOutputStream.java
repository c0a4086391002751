package ch.talterio.jastine.protocol.crypto;

import ch.talterio.jfw.crypto.KeyProvider;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts everything written to it with AES/CBC under the key the provider gives for the id.
 * Format: a random 16-byte IV, then the cipher text. Read back with {@link DecryptedInputStream}.
 */
public class EncryptedOutputStream extends FilterOutputStream {

    public EncryptedOutputStream(OutputStream out, KeyProvider keys, long id)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        super(out);
        byte[] iv = new byte[16];
        // Each stream gets a new random IV, so equal data under one key does not give equal cipher
        // text.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keys.getKey(id), new IvParameterSpec(iv));
        } catch (java.security.InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
        // The IV goes out in clear before the cipher is installed, because the reader takes it
        // from the first 16 bytes.
        out.write(iv);
        // The last padded block is written only on close, so a stream that is not closed cannot be
        // decrypted fully.
        this.out = new CipherOutputStream(out, cipher);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }
}
