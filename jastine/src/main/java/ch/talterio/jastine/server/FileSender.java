package ch.talterio.jastine.server;

import ch.talterio.jastine.protocol.crypto.DecryptedInputStream;
import ch.talterio.jfw.crypto.KeyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Reads a stored file of a context back in plain form (the counterpart of
 * {@link EofTerminatedOutputStream}, which stores it under the context's magic number).
 */
public class FileSender extends DecryptedInputStream {

    public FileSender(InputStream in, ContextStore context)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // Uses the context's magic number, the same value receiveFile gives
        // EofTerminatedOutputStream when it stores the file.
        super(in, new KeyProvider(), context.getMagicNumber());
    }
}
