/*
 * Fills the given properties from a downloaded stream, peeking at its first five bytes to pick the
 * XML reader for a "<?xml" header and the key=value reader otherwise.
 */
package ch.talterio.jfw.update;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads downloaded properties: the XML form (&lt;properties&gt;) or the plain key=value form.
 */
class PropertiesLoader {

    static void load(Properties properties, InputStream in) throws IOException {
        if (!in.markSupported()) {
            in = new java.io.BufferedInputStream(in);
        }
        // Mark and reset rewind the peeked bytes, so the chosen loader reads the stream from its
        // start; the buffering above makes the mark possible.
        in.mark(64);
        byte[] head = new byte[5];
        int n = in.read(head);
        in.reset();
        if (n == 5 && new String(head, "US-ASCII").equals("<?xml")) {
            properties.loadFromXML(in);
        } else {
            properties.load(in);
        }
    }
}
