package ch.talterio.jfw.crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides the AES key of an encrypted stream, derived from the stream's id (for the data
 * server: the magic number of the context the file belongs to).
 */
public class KeyProvider {

    public SecretKey getKey(long id) throws NoSuchAlgorithmException {
        // The id is hashed as 8 big-endian bytes. The first 16 of the 32 hash bytes form an
        // AES-128 key, so the same id always gives the same key.
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(ByteBuffer.allocate(8).putLong(id).array());
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
