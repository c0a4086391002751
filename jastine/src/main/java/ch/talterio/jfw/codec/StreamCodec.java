package ch.talterio.jfw.codec;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * The codec of a stored stream (for instance the data server's context.db): Base64 in lines.
 */
public class StreamCodec {

    /** Wraps a stream so that what is written to it is stored encoded. */
    public OutputStream encode(OutputStream out) {
        // true means encode; commons-codec then breaks lines at 76 characters. Closing the wrapper
        // writes the final block.
        return new Base64OutputStream(out, true);
    }

    /** Wraps a stream so that encoded content is read back decoded. */
    public InputStream decode(InputStream in) {
        // false means what is read is decoded.
        return new Base64InputStream(in, false);
    }
}
