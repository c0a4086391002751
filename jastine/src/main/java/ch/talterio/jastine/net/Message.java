package ch.talterio.jastine.net;

/**
 * A text message of the Jastine protocol (JSTP): one line as received from or sent to a peer.
 */
public class Message {

    /**
     * Null until set; the class neither checks nor splits the line.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
