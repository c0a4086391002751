package ch.talterio.jastine.server;

import ch.talterio.jfw.util.StaticUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The ServerManager is a singleton class that manages the start and stop of the
 * server threads. It also manages the server contexts.
 */
public class ServerManager {
    /** A special logger object for debugging purposes. */
    static final Logger LOG = Logger
            .getLogger("jastine.net.server.JstServerManager");

    // ----------------------------------------------------------------------
    // Singleton variables
    // ----------------------------------------------------------------------

    /** The singleton instance of the ServerManager class. */
    private static ServerManager instance = null;

    /**
     * This is set only in startServerOnPort; ContextStore.refreshTable dereferences it, so
     * contexts must not be refreshed before the server starts.
     */
    private JstServer serverThread = null;

    /** The server configuration. */
    private ServerConfig config = new ServerConfig();

    /** The valid server contexts. */
    private HashMap contexts = new HashMap();

    /** The server context base directory. */
    private String baseDirectory = null;

    // hide this constructor
    private ServerManager() {
    }

    /**
     * Returns an instance of this singleton server.
     * 
     * @return An instance of the ServerManager class.
     */
    public final static ServerManager getInstance() {
        // The lazy creation is not synchronized, so the first call should come from a single
        // thread.
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    /**
     * Starts the Server.
     * 
     * @throws IOException
     *             If an error occurred when starting the server.
     */
    public final void startServer() throws IOException {
        startServer(true);
    }

    /**
     * Starts the Server.
     * 
     * @param debug
     *            Passed on to the server thread.
     */
    public final void startServer(boolean debug) throws IOException {
        // 11555 is the default listening port.
        startServerOnPort(debug, ServerThread.DEFAULT_PORT);
    }

    /**
     * Starts the Server. (for use with a different port rather than the default
     * port 11555)
     * 
     * @param debug
     *            Passed on to the server thread.
     * @param port
     *            The port to use rather than the default port 11555.
     */
    public final void startServerOnPort(boolean debug, int port)
            throws IOException {
        /*
         * All server contexts are checked and initialized, if necessary, and
         * then a JstServer instance is started which is the main server thread.
         */

        if (!initializeDefaultContext()) {
            throw new IOException(
                    "Server Contexts could not be initialized properly. Check Filesystem Permissions!");
        }
        serverThread = new JstServer(debug, port);
        serverThread.start();

        // This polls every 500 ms until the thread is either listening or has died; there is no
        // timeout, so a thread that stays alive without listening blocks here forever.
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Do nothing
            }
            if (isRunning()) {
                break;
            }
            if (!serverThread.isAlive()) {
                break;
            }
        }
        if (!isRunning()) {
            // This assumes that a thread which died before listening recorded an IOException; any
            // other stored type causes a ClassCastException.
            throw (IOException) (serverThread.getException());
        }

        // Now register the shutdown handler.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                // If the server is still running, run the shutdown procedure
                // now.
                if (!isRunning()) {
                    return;
                }
                serverThread.requestShutdown();
                if (serverThread.shutdown()) {
                    try {
                        serverThread.join();
                    } catch (InterruptedException e) {
                    }
                }

            }
        });
    }

    /**
     * Stops the Server.
     */
    public final boolean stopServer() {
        if (!isRunning()) {
            // The server is not running, nothing to stop.
            return true;
        }
        if (serverThread.shutdown()) {
            try {
                // Wait until the server thread has finished.
                serverThread.join();
            } catch (InterruptedException e) {
            }
            LOG.info("Server: stopServer() has finished its job");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the server thread has been started and is actually
     * running.
     * 
     * @return false if there is no JstServer thread running or it is about to
     *         shut down.
     */
    public final boolean isRunning() {
        // A thread that is alive but not yet listening, or no longer listening, counts as not
        // running.
        return serverThread != null && serverThread.isAlive()
                && serverThread.isListening();
    }

    // --------------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------------

    /**
     * Sets the configuration object for this server.
     * 
     * @param config
     *            The new configuration to be used.
     */
    public final void setConfig(ServerConfig config) {
        this.config = config;
    }

    /**
     * Returns the current server configuration.
     * 
     * @return The server configuration object.
     */
    protected final ServerConfig getConfig() {
        return config;
    }

    /**
     * Returns the base directory in which server contexts are stored.
     * 
     * @return The base directory.
     */
    public String getBaseDirectory() {
        if (baseDirectory != null) {
            return baseDirectory;
        } else {
            // Without an explicit base directory, contexts are stored under the user's home
            // directory in JastineServer/.
            return StaticUtil.getHomeDirectory()
                    + File.separator + "JastineServer" + File.separator;
        }
    }

    /**
     * Sets the server context base directory.
     * 
     * @param value
     *            The base directory.
     */
    public void setBaseDirectory(String value) {
        baseDirectory = value;
    }

    /**
     * Adds a new context to this server using a name.
     * 
     * @param contextName
     *            The internal name of the context.
     */
    public void addContext(String contextName) {
        // Adding a context only registers it; it is initialized when the server starts. Adding a
        // name that is already registered replaces the earlier store.
        ContextStore context = new ContextStore(contextName);
        contexts.put(contextName, context);
    }

    public void removeContext(String contextName) {
        contexts.remove(contextName);
    }

    /**
     * Returns the ContextStore object associated with the specified context
     * name.
     * 
     * @param contextName
     *            The name of the context to be retrieved.
     * @return The ContextStore object with that name.
     */
    public ContextStore getContext(String contextName) {
        return (ContextStore) contexts.get(contextName);
    }

    /**
     * Returns an iterator over all contexts on this server.
     */
    public Iterator getContextIterator() {
        return contexts.values().iterator();

    }

    public JstServer getServerThread() {
        return serverThread;
    }

    private boolean initializeDefaultContext() {
        // The "Default" context is created only when no context was registered; once any context
        // is added, no default exists.
        if (contexts.isEmpty()) {
            // No context has been added, so create a standard context in order
            // to have at least one that can be used by clients.
            ContextStore newContext = new ContextStore("Default");

            if (newContext.initialize() == ContextStore.STATUS_OK) {
                contexts.put("Default", newContext);
            } else {
                return false;
            }
        } else {
            // Initialize all registered contexts.
            for (Iterator iterator = contexts.values().iterator(); iterator
                    .hasNext();) {
                ContextStore element = (ContextStore) iterator.next();
                // The first failing context stops startup, and contexts later in the iteration
                // stay uninitialized.
                if (element.initialize() != ContextStore.STATUS_OK) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void main(String[] args) {
        try {
            getInstance().startServer();
        } catch (IOException e) {
            // A failed start exits with status 1 and does not log the exception.
            System.exit(1);
        }
    }

}
