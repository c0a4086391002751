package ch.talterio.jfw.io;

import ch.talterio.jfw.codec.StreamCodec;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that reads through a {@link StreamCodec}.
 */
public class CodecInputStream extends FilterInputStream {

    public CodecInputStream(InputStream in, StreamCodec codec) {
        // All reads go to the stream that the codec's decode returns for in.
        super(codec.decode(in));
    }
}
