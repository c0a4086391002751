package ch.talterio.jastine.net;

import ch.talterio.jastine.server.ContextStore;
import ch.talterio.jastine.server.JstServer;

import java.net.InetAddress;

/**
 * The session of one logged-in client (the names part 004 uses for a {@link Request}). Its id is
 * handed out by the session manager on activation and doubles as the magic number that marks the
 * client's locks, blocks and new files in the context database.
 */
public class ClientSession extends Request {

    private JstServer sessionManager;

    public void setAddress(InetAddress address) {
        setSource(address);
    }

    public InetAddress getAddress() {
        return getSource();
    }

    public String getAddressText() {
        // The address must be set first. getHostName may do a reverse DNS lookup.
        return getAddress().getHostName() + " (" + getAddress().getHostAddress() + ")";
    }

    public void setSessionManager(JstServer sessionManager) {
        this.sessionManager = sessionManager;
    }

    /** Gives the session its id from the session manager. */
    public void activate() {
        // The session manager must be set before activate, or this throws.
        setId(sessionManager.nextSessionId());
    }

    public long getSessionId() {
        return getId();
    }

    public ContextStore getContextStore() {
        return getContext();
    }

    /**
     * This is the same value as the session id, so the id marks the client's entries in the
     * context database.
     */
    public long getMagicNumber() {
        return getId();
    }
}
