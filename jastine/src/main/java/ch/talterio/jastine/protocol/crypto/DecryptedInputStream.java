/*
 * Takes the 16-byte IV from the head of the source, then replaces the filtered stream with a
 * CipherInputStream that decrypts AES/CBC with PKCS5 padding under the provider's key for the id,
 * so all later reads return plain text.
 */
package ch.talterio.jastine.protocol.crypto;

import ch.talterio.jfw.crypto.KeyProvider;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reads what {@link EncryptedOutputStream} wrote under the same id. An empty source (a file that
 * has never been written) reads as empty.
 */
public class DecryptedInputStream extends FilterInputStream {

    public DecryptedInputStream(InputStream in, KeyProvider keys, long id)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        super(in);
        // readNBytes returns fewer than 16 bytes only when the source ends, so a length of 0 means
        // the source held nothing at all.
        byte[] iv = in.readNBytes(16);
        if (iv.length == 0) {
            // The source is closed here because the wrapper no longer refers to it.
            this.in = new ByteArrayInputStream(new byte[0]);
            in.close();
            return;
        }
        if (iv.length < 16) {
            throw new IOException("Encrypted stream too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(Cipher.DECRYPT_MODE, keys.getKey(id), new IvParameterSpec(iv));
        } catch (java.security.InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
        // The IV is already consumed, so decryption starts at the cipher text.
        this.in = new CipherInputStream(in, cipher);
    }
}
