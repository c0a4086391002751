package ch.talterio.jfw.io;

import ch.talterio.jfw.codec.StreamCodec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes through a {@link StreamCodec}. Closing it flushes the codec's
 * last block and closes the underlying stream.
 */
public class CodecOutputStream extends FilterOutputStream {

    public CodecOutputStream(OutputStream out, StreamCodec codec) {
        super(codec.encode(out));
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Passes the array through whole; FilterOutputStream's own version writes it one byte at a
        // time.
        out.write(b, off, len);
    }
}
