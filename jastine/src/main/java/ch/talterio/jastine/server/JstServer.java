package ch.talterio.jastine.server;

import ch.talterio.jastine.net.ClientSession;
import ch.talterio.jastine.server.gui.ServerStatusFrame;
import ch.talterio.jastine.server.gui.SessionTableModel;
import ch.talterio.jfw.ResourceLoader;

import java.net.InetAddress;

/**
 * The data server thread under the names part 004 (ServerManager, ServerConnection, ContextStore)
 * and the 006 status window use; the work is done by {@link ServerThread}.
 */
public class JstServer extends ServerThread {

    /**
     * @param debug true: a debug server listens on 127.0.0.1 only.
     */
    public JstServer(boolean debug, int port) {
        // The debug flag and the port are handled by ServerThread.
        super(debug, port);
        // the texts of the status window
        ResourceLoader.getInstance().addBundle(ServerStatusFrame.class);
    }

    public Exception getException() {
        return getStartupError();
    }

    public void requestShutdown() {
        onStopped();
    }

    public void printStatus() {
        showStatusWindow();
    }

    /**
     * The server manages the sessions itself, so it returns itself.
     */
    public JstServer getSessionManager() {
        return this;
    }

    public long nextSessionId() {
        return nextId();
    }

    public void registerSession(ClientSession session) {
        addRequest(session);
    }

    public boolean validateSession(long sessionId, InetAddress address) {
        return isRequestFrom(sessionId, address);
    }

    public ClientSession lookupSession(long sessionId) {
        // The cast holds only while registerSession is the only way sessions are added.
        return (ClientSession) findRequest(sessionId);
    }

    /** The magic number of a client is its session id. */
    public ClientSession findClientSession(long magicNumber) {
        // The same lookup as lookupSession.
        return lookupSession(magicNumber);
    }

    public SessionTableModel getSessionTableModel() {
        return getHistoryModel();
    }

    public void hide() {
        hideStatusWindow();
    }

    public void killSession(Session session) {
        interruptRequest(session);
    }
}
