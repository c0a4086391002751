package ch.talterio.jastine.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One request line read from a client connection, parsed as a {@link ServerCommand}.
 */
public class JstRequest extends ServerCommand {

    /**
     * Reads the next line (up to LF, a trailing CR is dropped) byte by byte, so data that follows
     * the line stays in the stream.
     *
     * @return false if the stream ended before a line began.
     */
    public boolean readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // The first byte is checked alone, so an ended stream yields false rather than an empty
        // request.
        int b = in.read();
        if (b == -1) {
            return false;
        }
        // If the stream ends mid-line, the bytes read so far still form the request.
        while (b != -1 && b != '\n') {
            line.write(b);
            b = in.read();
        }
        // Decoded in one piece, so multi-byte UTF-8 characters come out whole.
        String text = line.toString("UTF-8");
        // For a CRLF line such as "QUIT\r\n" the text becomes "QUIT".
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        setText(text);
        return true;
    }

    public String getLine() {
        return getText();
    }

    public String getCommand() {
        return getCommandName();
    }
}
