package ch.talterio.jastine.server;

import ch.talterio.jastine.net.Request;
import ch.talterio.jastine.server.gui.ServerStatusFrame;
import ch.talterio.jastine.server.gui.SessionTableModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ServerThread extends Thread {

    static final Logger log = Logger.getLogger("jastine.net.server.JstServer");

    public static final int DEFAULT_PORT = 11555;
    
    private static final String SERVER_NAME = "JastineServer";

    /**
     * Above this size, finished requests are trimmed from the history.
     */
    private static final int MAX_HISTORY_SIZE = 100;

    private int port = DEFAULT_PORT;
    
    private long lastId = 0;
    
    /**
     * listening becomes true only after the socket is bound. startupError holds the IOException
     * that ended serve.
     */
    private boolean shutdownRequested = false;
    private boolean listening = false;
    private Exception startupError = null;

    /**
     * Holds the ServerConnection objects that are still live. Entries are added on accept and
     * removed by removeConnection, and serve waits for this list to be empty before returning.
     */
    private ArrayList connections = new ArrayList();
    private ArrayList requests = new ArrayList();
    /**
     * Newest first, at index 0. The list is shared with historyModel, so list indices are table
     * row indices.
     */
    private ArrayList history;
    private SessionTableModel historyModel;

    private ServerStatusFrame statusWindow;

    private boolean localOnly = true;

    public ServerThread() {
        super(SERVER_NAME);
        // As a non-daemon thread, the server keeps the JVM alive while it runs.
        this.setDaemon(false);

        this.history = new ArrayList();
        this.historyModel = new SessionTableModel(this.history);
    }

    public ServerThread(boolean localOnly, int port) {
        this();
        this.localOnly = localOnly;
        this.port = port;
    }

    public void run() {
        log.info("Server: Jastine Server is starting...");

        // now serve...
        serve(this.localOnly, this.port);

        // close hidden Status Window
        if (this.statusWindow != null) {
            hideStatusWindow();
            this.statusWindow = null;
        }

        log.info("Server: Jastine Server is now stopped.");
    }

    protected void onStopped() {

    }

    private void serve(boolean localOnly, int port) {
        try {
            ServerSocket server = null;

            if (localOnly) {
                // A backlog of 0 leaves the queue length at the platform default.
                server = new ServerSocket(port, 0, InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 }));
            }
            else {
                server = new ServerSocket(port);
            }

            log.info("Server: Startup done. Jastine Server is now listening on port " + port);
            this.listening = true;

            while (!this.shutdownRequested) {
                // Blocks until a client connects, or until the connection that shutdown opens to
                // this port arrives.
                Socket socket = server.accept();
                // Once the flag is set, the accepted socket is the wake-up connection, so the
                // listener is closed and the loop exits.
                if (this.shutdownRequested) {
                    log.info("Server: Request for Shutdown received");
                    server.close();
                    continue;
                }

                ServerConnection conn = new ServerConnection();

                conn.setSocket(socket);
                conn.setServer((JstServer) this);

                addConnection(conn);

                // now start the background thread...
                conn.start();
            }

            log.info("Server: Shutting down Jastine Server...");

            // Wait for all connections to be closed
            while (!this.connections.isEmpty() ) {
               try {
                   Thread.sleep(500);
               }
               catch (InterruptedException ie) {
                   // do nothing
               }
            }

        }
        catch (IOException e) {
            log.error("Server: Communication-Error. Is Port " + port + " free?");
            this.startupError = e;
        }
        finally {
            this.listening = false;
        }
    }

    /**
     * Matches the session by object identity and interrupts only the first matching connection.
     */
    protected final synchronized void interruptRequest(Request request) {
        for (ServerConnection conn : (ArrayList<ServerConnection>)this.connections) {
            if (conn.hasSession() && conn.getSession() == request) {
                conn.interrupt();
                break;
            }
        }
    }

    /**
     * Interrupts each connection that has a session, sets the flag, then opens and closes a
     * connection to its own port on 127.0.0.1. That address reaches the socket whether it is bound
     * to loopback or to all addresses. A failed connect returns false, with the flag already set.
     */
    protected final synchronized boolean shutdown() {
       // interrupt all active requests
       for (ServerConnection conn : (ArrayList<ServerConnection>)this.connections) {
           if (conn.hasSession()) {
               conn.interrupt();
           }
       }

       // send shutdown request
       try {
            this.shutdownRequested = true;

            // send fake request to server listener
            Socket s = new Socket("127.0.0.1", this.port);
            s.close();

            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    protected boolean isListening() {
        return this.listening;
    }

    protected final synchronized Exception getStartupError() {
        return this.startupError;
    }

    protected final synchronized void addConnection(ServerConnection conn) {
        this.connections.add(conn);
    }

    /**
     * For a connection with a session, each context store's files for it are purged, the session
     * is released and its request is finished, all before the connection is dropped.
     */
    protected final synchronized void removeConnection(ServerConnection conn) {
        if (conn.hasSession()) {

            Iterator iterator = ServerManager.getInstance().getContextIterator();
            while (iterator.hasNext()) {
                ((ContextStore)iterator.next()).purgeFiles(conn.getSession());
            }

            conn.getSession().release();
            removeRequest(conn.getSession());
        }

        this.connections.remove(conn);
    }

    /**
     * Marks the request as started, then adds it both to the active list and to the head of the
     * history.
     */
    protected final synchronized void addRequest(Request request) {
        request.markStarted();
        this.requests.add(request);

        addToHistory(request);
    }

    protected final synchronized void removeRequest(Request request) {
        request.markFinished();
        this.requests.remove(request);

        // The row position comes from the history list, so the table redraws that request's row
        // with its finished state.
        int index = this.history.indexOf(request);
        this.historyModel.fireTableRowsUpdated(index, index);

        // Trimming runs later on the Swing thread and takes this lock itself.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                trimHistory();
            }
        });
    }

    /**
     * Warning: long can overflow!
     **/
    protected final synchronized long nextId() {
        long id = this.lastId;
        while (id == this.lastId) {
            id++;
        }
        this.lastId = id;

        return this.lastId;
    }

    /**
     * Searches only the active requests, so a finished or unknown id gives null.
     */
    protected final synchronized Request findRequest(long id) {
        for (Request request : (ArrayList<Request>)this.requests) {
            if (request.getId() == id) {
                return request;
            }
        }

        return null;
    }

    protected final void showStatusWindow() {
        if (this.statusWindow == null) {
            try {
                // A failure building the frame is swallowed, and the null window means nothing is
                // shown.
                this.statusWindow = new ServerStatusFrame((JstServer) this);
            }
            catch (Exception e) {

            }
        }

        if (this.statusWindow != null && !this.statusWindow.isShowing()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    statusWindow.setVisible(true);
                }
            });
        }
    }

    protected final void hideStatusWindow() {
        // run() clears statusWindow before the queued runnable runs: the runnable keeps its own
        // reference, and disposes the frame so that nothing keeps the AWT thread alive.
        final ServerStatusFrame window = this.statusWindow;
        if (window != null && window.isShowing()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    window.dispose();
                    statusWindow = null;
                }
            });
        }
    }

    /**
     * Called under the lock from addRequest. The new row is announced as row 0, and a trim is
     * scheduled once the size passes the limit.
     */
    private void addToHistory(Request request) {
        this.history.add(0, request);
        this.historyModel.fireTableRowsInserted(0, 0);

        if (this.history.size() > ServerThread.MAX_HISTORY_SIZE) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    trimHistory();
                }
            });
        }
    }

    /**
     * Walks from the oldest entry toward index 1, removing finished entries until the size is at
     * most the limit. Unfinished ones stay, so the history may stay above the limit. For example,
     * with 102 entries where index 101 is finished, 100 is running and 99 is finished, indices 101
     * and 99 are removed.
     */
    private synchronized void trimHistory() {
        for (int i = this.history.size() - 1; i > 0 && this.history.size() > ServerThread.MAX_HISTORY_SIZE; i--) {
            Request r = (Request)this.history.get(i);
            if (r.getEndTime() != null) {
                removeFromHistory(r);
                this.historyModel.fireTableRowsDeleted(i, i);
            }
        }
    }

    private void removeFromHistory(Request request) {
        this.history.remove(request);
    }

    /**
     * Counts only active requests whose context equals the given store.
     */
    public final synchronized int countRequests(ContextStore context) {
        int cnt = 0;
        for (Request r : (ArrayList<Request>)this.requests) {
            if (r.getContext().equals(context)) {
                ++cnt;
            }
        }
        return cnt;
    }

    /**
     * True only for an active request with that id whose source address equals the given one.
     */
    protected final synchronized boolean isRequestFrom(long requestId, InetAddress source) {
        Request request = findRequest(requestId);
        if (request == null || !request.getSource().equals(source)) {
            return false;
        }
        return true;
    }

    protected final SessionTableModel getHistoryModel() {
        return this.historyModel;
    }

}
