package ch.talterio.jastine.pub.gr.nat.evaconnect;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

import ch.talterio.jfw.thread.NamedThread;

/**
 * Diese Klasse startet sich selber als Thread und erstellt eine Verbindung zur EVA, um damit
 * via TCP auf BarcodeXML-Befehle antworten zu können.<br>
 * This class starts itself as a thread and makes a connection to the EVA in order to respond to
 * BarcodeXML-commands via TCP
 */
public class ClientConnector extends NamedThread
	implements AppWindowHost {

	static final Logger LOG = Logger.getLogger("pub.gr.nat.ConnectionEstablisherAsClient");

	/** Lock serializing access to the socket */
	private Object connLock = new Object();

	/** Lock serializing access to the connection thread */
	private Object threadLock = new Object();

	/** Timeout in Sekunden / timeout value in seconds */
	private static final int CONNECT_TIMEOUT_S = 60;

	/** The connection thread */
	private ConnectionThread connection = null;

	/** The port used to connect to EVA */
	private int port = 0;

	/** The socket used to connect to EVA. */
	private Socket socket = null;

	/**
	 * Instantiates a new Client connector.
	 *
	 * @param port
	 *            the port used to connect
	 */
	public ClientConnector(int port) {
		super("ClientConnectorThread");
		this.port = port;
	}

	/**
	 * Starts the thread by overriding Thread.run()
	 */
	@Override
	public void run() {
		LOG.info("SofTax TCP-Client is starting...");
		// The timeout is passed in milliseconds: 60 seconds become 60000 ms for the socket read
		// timeout.
		connect(port, CONNECT_TIMEOUT_S * 1000);
	}

	/**
	 * Connects to EVA, waits for its ready line and runs a thread that waits for commands.
	 *
	 * @param port
	 *            the port to connect to
	 * @param timeout
	 *            the timeout in ms
	 */
	private void connect(int port, int timeout) {
		try {
			LOG.info("Startup done. Client is now connecting to port " + port);
			synchronized (connLock) {
				// Connect to the server
				socket = new Socket(InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 }),
						port);
				// This read timeout only limits the wait for EVA's ready line; ConnectionThread
				// switches the socket to no timeout once it takes over.
				socket.setSoTimeout(timeout);
				socket.setKeepAlive(true);
			}

			// Wait for the ready line of the server
			InputStream i = socket.getInputStream();
			ProtocolCommand readyCommand = new ProtocolCommand();
			readyCommand.readLine(i);
			// Any other first line, or end of stream before a full line (getLine() is then null),
			// ends the attempt without a connection thread, so getWindow() stays null.
			if (!Commands.READY.equalsIgnoreCase(readyCommand.getLine())) {
				synchronized (connLock) {
					socket.close();
					socket = null;
				}
				return;
			}

			synchronized (threadLock) {
				connection = new ConnectionThread();
				connection.setSocket(socket);
				LOG.info("Connection with EVA established.");
				connection.start();
			}
		} catch (Exception e) {
			synchronized (connLock) {
				LOG.error("SofTax TCP-Client: Communication-Error.", e);
				// Every failure in connect() lands here and only drops the socket reference;
				// execute() then returns as soon as this thread ends.
				socket = null;
			}
		}
	}

	/**
	 * Closes the socket if there is a connection. Does nothing if there is none.
	 */
	@Override
	public void cleanup() {
		synchronized (connLock) {
			try {
				// Closing the socket unblocks the connection thread's pending read, which lets the
				// following join() return.
				ConnectionThread thread = getWindow();
				if (thread != null) {
					thread.closeSocket();
					thread.join();
				}
			} catch (Exception e) {
				LOG.error("Error while closing TCP-Connection.", e);
			} finally {
				socket = null;
			}
		}
	}

	@Override
	public ConnectionThread getWindow() {
		synchronized (threadLock) {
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
			// This thread is joined first because the connection thread is only created inside
			// connect(); asking getWindow() earlier could see null.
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
