/*
 * Keeps one lazily created manager that holds named contexts in a map and starts and stops a
 * single ServerThread. Before starting, every context must initialize with result 0; if the map is
 * empty, a "Default" context is created and tried. Start then launches the thread and polls until
 * it is listening or has died, rethrowing the thread's stored error on failure. After a successful
 * start, a JVM shutdown hook is registered that asks the thread to shut down and joins it.
 */
package ch.talterio.jastine.server;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ch.talterio.jfw.tools.Environment;

public class ServerManager {

    static final Logger LOG = Logger.getLogger("jastine.net.server.JstServerManager");

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ServerManager instance = null;

    /**
     * Stays null until start is called; isRunning treats null as not running.
     */
    private ServerThread serverThread = null;
    private ConnectionFactory contextFactory = new ConnectionFactory();
    /**
     * Keys are context names and values are Context objects, so getContext casts on the way out.
     */
    private HashMap contextMap = new HashMap();
    /**
     * Null means getServerDirectory falls back to the default under the application directory.
     */
    private String serverDirectory = null;

    private ServerManager() {

    }

    public final static ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    public final void start() throws IOException {
        start(true, ServerThread.DEFAULT_PORT);
    }

    public final void start(boolean localOnly) throws IOException {
        start(localOnly, ServerThread.DEFAULT_PORT);
    }

    /**
     * The contexts must initialize before the thread starts, so a context failure throws here
     * without any socket being opened.
     */
    public final void start(boolean localOnly, int port) throws IOException {

        if (!canInitContexts()) {
            throw new IOException("Server Contexts could not be initialized properly. Check Filesystem Permissions!");
        }

        // start thread
        this.serverThread = new ServerThread(localOnly, port);
        this.serverThread.start();

        // wait for server to be properly started
        while (true) {
            try {
                // An interrupt only ends the current sleep early, and the loop keeps polling.
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                // do nothing
            }
            // The loop stops on success, or on failure when serve has ended. For example, if the
            // port is taken, serve stores the IOException and the thread ends.
            if (isRunning() || !this.serverThread.isAlive()) {
                break;
            }
        }

        // check if server was started
        if (!isRunning()) {
            // The stored error is the IOException caught in ServerThread.serve.
            throw (IOException)this.serverThread.getStartupError();
        }

        // register the shutdown hook so the server is stopped properly
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                // send shutdown request if server is still running
                if (!isRunning()) {
                    return;
                }

                serverThread.onStopped();

                if (serverThread.shutdown()) {
                    try {
                        serverThread.join();
                    }
                    catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
        });
    }

    /**
     * Returns true when nothing is running, or when the shutdown request reached the listener and
     * the thread was joined. Returns false only when shutdown could not connect to its own port.
     */
    public final boolean stopServer2() {
        // nothing to do if server is not running
        if (!isRunning()) {
            return true;
        }

        // send shutdown request and join with server thread
        if (this.serverThread.shutdown()) {
            try {
                this.serverThread.join();
            }
            catch (InterruptedException e) {
                // do nothing
            }

            LOG.info("Server: stopServer() has finished its job");
            return true;
        }

        return false;
    }

    public final boolean isRunning() {
        // The listening flag is cleared in serve's finally block, so this turns false as soon as
        // serving ends, even while the thread is still finishing.
        return this.serverThread != null && this.serverThread.isAlive() && this.serverThread.isListening();
    }

    public final void setContextFactory(ConnectionFactory factory) {
        this.contextFactory = factory;
    }

    protected final ConnectionFactory getContextFactory() {
        return this.contextFactory;
    }

    /**
     * An explicit directory is returned as set, while the default always ends with a separator.
     */
    public String getServerDirectory() {
        // return explicitly defined server directory
        if (this.serverDirectory != null) {
            return this.serverDirectory;
        }

        // default is <application-directory>/JastineServer
        return Environment.getApplicationDirectory() + File.separator + "JastineServer" + File.separator;
    }

    public void setServerDirectory(String directory) {
        this.serverDirectory = directory;
    }

    public void addContext(String name) {
        // A context already stored under the same name is replaced.
        this.contextMap.put(name, new Context(name));
    }

    public void removeContext(String name) {
        this.contextMap.remove(name);
    }

    public Context getContext(String name) {
        return (Context)this.contextMap.get(name);
    }

    public Iterator getContexts() {
        return this.contextMap.values().iterator();
    }

    public ServerThread getServerThread() {
        return this.serverThread;
    }

    /**
     * Context.initialize is called again on each start, and the loop stops at the first context
     * returning a nonzero result. The default context is only stored if it succeeded.
     */
    private boolean canInitContexts() {
        // Context Map empty? test default Context...
        if (this.contextMap.isEmpty()) {
            Context context = new Context("Default");
            if (context.initialize() == 0) {
                this.contextMap.put("Default", context);
                return true;
            }
            return false;
        }

        // test all contexts
        for (Context context : (Collection<Context>)this.contextMap.values()) {
            if (context.initialize() != 0) {
                return false;
            }
        }

        return true;
    }

    public static void main(String[] args) {
        try {
            ServerManager.getInstance().start();
        }
        catch (IOException e) {
            // A startup failure ends the process with status 1.
            System.exit(1);
        }
    }

}
