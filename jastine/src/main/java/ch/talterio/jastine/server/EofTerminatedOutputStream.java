package ch.talterio.jastine.server;

import ch.talterio.jastine.protocol.crypto.EncryptedOutputStream;
import ch.talterio.jfw.crypto.KeyProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Forwards bytes to the encrypted stream until the literal terminator "<<<*** EOF *** >>>" is
 * seen. The terminator itself is never written, and everything after it is dropped.
 */
public class EofTerminatedOutputStream extends EncryptedOutputStream {

    private StringBuffer pending;
    private boolean eofReached;

    public EofTerminatedOutputStream(OutputStream out, long connectionId)
    throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        super(out, new KeyProvider(), connectionId);
    }

    public void write(byte b[], int off, int len) throws IOException {
        // lazily create the pending buffer on first write
        if (this.pending == null) {
            this.pending = new StringBuffer();
            this.eofReached = false;
        }

        // check if Eof was already reached
        if (this.eofReached) {
            return;
        }

        // The OR of the values is negative if any one of them is, which also catches an int
        // overflow in off + len.
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < len; i++) {
            // check if this is a normal character or the termination sequence
            if (this.pending.length() <= 0 && b[off + i] != "<<<*** EOF *** >>>".getBytes()[0]) {
                write(b[off + i]);
                continue;
            }

            // this is a Eof-Dataset, so add this char to the pending buffer
            this.pending.append((char)b[off + i]);

            // check if the terminator string is matching
            if (!"<<<*** EOF *** >>>".startsWith(this.pending.toString())) {
                // terminator is not matching this, write the pending chars to the stream
                // and remove pending chars
                writeChars(this.pending, 0, this.pending.length());
                this.pending.setLength(0);
                continue;
            }

            // this seems to be the beginning of the terminator string
            // check if its the real terminator
            if ("<<<*** EOF *** >>>".equals(this.pending.toString())) {
                // Bytes after the terminator in this same call are dropped, and the terminator
                // itself stays in pending without being written.
                this.eofReached = true;
                return;
            }
        }
    }

    private void writeChars(StringBuffer b, int off, int len) throws IOException {
        if ((off | len | (b.length() - (len + off)) | (off + len)) < 0) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < len; i++) {
            // Each char is narrowed to its low byte by write(int), which reverses the widening
            // above.
            write(b.charAt(off + i));
        }
    }

    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    public void write(int b) throws IOException {
        super.write(b);
    }

    public boolean isEofReached() {
        return this.eofReached;
    }

}
