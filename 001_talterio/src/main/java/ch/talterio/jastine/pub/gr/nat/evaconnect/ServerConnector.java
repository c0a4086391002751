package ch.talterio.jastine.pub.gr.nat.evaconnect;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

import ch.talterio.jfw.thread.NamedThread;

/**
 * Diese Klasse startet sich selber als Thread und lauscht auf einem gegebenen Port nach
 * TCP-Verbindungen, um damit via TCP auf BarcodeXML-Befehle antworten zu können.<br>
 * This class starts itself as a thread and listens on a given port for incoming connections in
 * order to respond to BarcodeXML-commands via TCP
 */
public class ServerConnector extends NamedThread
	implements AppWindowHost {

	static final Logger LOG = Logger.getLogger("pub.gr.nat.ConnectionEstablisherAsServer");

	/** Lock serializing access to the server socket */
	private Object listenLock = new Object();

	/** Lock serializing access to the connection thread */
	private Object connectionLock = new Object();

	/** Timeout in Sekunden / timeout value in seconds */
	private static final int ACCEPT_TIMEOUT_S = 60;

	/** The connection thread */
	private ConnectionThread connection = null;

	/** The port on which this class is listening */
	private int port = 0;

	/** The socket on which this class is listening. */
	private ServerSocket serverSocket = null;

	/**
	 * Instantiates a new server connector.
	 *
	 * @param port
	 *            the port to listen on
	 */
	public ServerConnector(int port) {
		super("ServerListenerThread");
		this.port = port;
	}

	/**
	 * Starts the thread by overriding Thread.run()
	 */
	@Override
	public void run() {
		LOG.info("Eva-AbxValor: SofTax TCP-Server is starting...");
		// Timeout in milliseconds: EVA must connect within 60000 ms, otherwise accept() throws and
		// the server socket is closed.
		listen(true, port, ACCEPT_TIMEOUT_S * 1000);
		LOG.info("Eva-AbxValor: Listening for incoming connections stopped.");
	}

	/**
	 * Makes the server listen on the given port and beginning a thread that listens for
	 * connections
	 *
	 * @param localOnly
	 *            whether only local connections are accepted (true) or not (false)
	 * @param port
	 *            the port to listen to
	 * @param timeout
	 *            the timeout in ms or 0 if not wanted
	 */
	private void listen(boolean localOnly, int port, int timeout) {
		try {
			synchronized (listenLock) {
				if (localOnly) {
					// Bound to the loopback address only. A backlog of 0 lets ServerSocket use its
					// default.
					serverSocket = new ServerSocket(port, 0, InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 }));
				} else {
					serverSocket = new ServerSocket(port);
				}
				serverSocket.setSoTimeout(timeout);
			}
			LOG.info("Startup done. Server is now listening on port " + port);
			// accept() is called only once, so each connector serves a single EVA connection. The
			// server socket stays open, and isListening() true, until cleanup().
			Socket theSocket = serverSocket.accept();
			synchronized (connectionLock) {
				// The server side sends its ready line first, unlike the client side where EVA
				// does.
				connection = new ConnectionThread(true); // Send "Ready" explicitly
				connection.setSocket(theSocket);
				LOG.info("Connection with EVA established.");
				connection.start();
			}
		} catch (Exception e) {
			// Any failure closes and clears the server socket, so isListening() reports false
			// afterwards.
			synchronized (listenLock) {
				LOG.error("SofTax TCP-Server: Communication-Error.", e);
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (Exception ce) {
						LOG.error("Error while closing TCP-Connection.", ce);
					}
				}
				serverSocket = null;
			}
		}
	}

	/**
	 * Checks whether this class is listening or not.
	 *
	 * @return true if listening or false if not.
	 */
	public boolean isListening() {
		synchronized (listenLock) {
			return serverSocket != null;
		}
	}

	/**
	 * Closes the socket if there is a connection. Does nothing if there is none.
	 */
	@Override
	public void cleanup() {
		synchronized (listenLock) {
			// Does nothing once serverSocket is null, that is after an earlier cleanup or a failed
			// listen.
			if (isListening()) {
				try {
					serverSocket.close();
					ConnectionThread conn = getWindow();
					if (conn != null) {
						conn.closeSocket();
						// The join waits until the connection thread's finally block has closed
						// its socket and logged the end.
						conn.join();
					}
				} catch (Exception e) {
					LOG.error("Error while closing TCP-Connection.", e);
				} finally {
					serverSocket = null;
				}
			}
		}
	}

	@Override
	public ConnectionThread getWindow() {
		synchronized (connectionLock) {
			return connection;
		}
	}

	/**
	 * Waits for this thread and the connection thread to end.
	 *
	 * @see ch.talterio.jastine.pub.gr.nat.evaconnect.AppWindowHost#execute()
	 */
	@Override
	public void execute() {
		try {
			// This thread is joined first because the connection thread is created inside listen()
			// only after accept() returns.
			join();
			ConnectionThread window = getWindow();
			if (window != null) {
				window.join();
			}
		} catch (InterruptedException e) {
			return;
		}
	}
}
