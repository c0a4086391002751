package ch.talterio.jastine.pub.gr.nat.evaconnect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

import ch.talterio.jfw.thread.NamedThread;

/**
 * The Class ConnectionThread. This is used after a connection has been established using a
 * ClientConnector or a ServerConnector.<br>
 * <br>
 * It reads one command per line and answers each handled command with "ok" or "error". A "quit"
 * line ends the loop, after which the connection is closed.
 *
 */
public class ConnectionThread extends NamedThread {

	static final Logger LOG = Logger.getLogger("pub.gr.nat.ConnectionThread");

	private Object writeLock = new Object();

	/** The constant NO_TIMEOUT. */
	public static final int NO_TIMEOUT = 0;

	private boolean stopRequested = false;

	/** The java net socket to write to. */
	private Socket socket = null;

	private boolean sendReady = false;

	/**
	 * Instantiates a new thread.
	 */
	public ConnectionThread() {
		super("EvaConnectionThread");
	}

	/**
	 * Instantiates a new thread.<br>
	 *
	 * @param sendReady
	 *            whether the ready line has to be sent or not
	 */
	public ConnectionThread(boolean sendReady) {
		super("EvaConnectionThread");
		setSendReady(sendReady);
	}

	public boolean isSendReady() {
		return sendReady;
	}

	public void setSendReady(boolean sendReady) {
		this.sendReady = sendReady;
	}

	/**
	 * Run.
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		try {
			// There is no read timeout, so the loop waits for commands without limit and ends only
			// on quit, end of stream, a break byte or a closed socket.
			getSocket().setSoTimeout(NO_TIMEOUT);
			getSocket().setKeepAlive(true);
			// Registers this thread so the saved/cancelled lines EvaSession sends after a dialog
			// go over this socket.
			EvaSession.getInstance().setConnection(this);

			InputStream i = getSocket().getInputStream();
			ProtocolCommand incomingCommand = new ProtocolCommand();

			// Only the server side announces itself; on the client side ClientConnector has
			// already read EVA's ready line.
			if (sendReady) {
				send(Responses.READY);
			}

			LOG.info("Connection idle. Waiting for Command...");
			while (!stopRequested) {
				try {
					// False means end of stream or a break byte before a complete line, and that
					// ends the connection.
					if (!incomingCommand.readLine(i)) {
						break;
					}
					if (incomingCommand.hasCommand()) {
						// most commands deal with one argument only
						incomingCommand.parseSimple();
						// Each line gets one ok or error reply here; after a successful show,
						// EvaSession later sends a saved or cancelled line as well.
						if (!dispatch(incomingCommand, socket)) {
							LOG.info("Unrecognized Command received: " + incomingCommand.getLine());
							sendError();
						}
						LOG.info("Connection idle. Waiting for Command...");
					}
				} catch (SocketTimeoutException e) {
					LOG.info("Timeout reached");
					throw e;
				}
			}
		} catch (Exception e) {
			// Handle "socket closed" internally
		} finally {
			try {
				getSocket().close();
			} catch (Exception e) {
			}
			this.setSocket((Socket) null);
			LOG.info("Connection closed.");
		}
	}

	/**
	 * Sets the socket.
	 *
	 * @param socket
	 *            the socket
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Gets the socket.
	 *
	 * @return the socket
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * Encode the line.
	 *
	 * @param line
	 *            the line
	 *
	 * @return the byte[]
	 */
	private final byte[] encodeLine(String line) {
		// The platform line separator ends every reply, CRLF or LF; ProtocolCommand accepts either
		// when reading.
		return (line + Responses.NEWLINE).getBytes(Charset.forName(ProtocolCommand.ENCODING));
	}

	/**
	 * Handles the quit and ok lines and passes any other command on.
	 *
	 * @param command
	 *            the command
	 * @param socket
	 *            the socket
	 * @return true if the command was handled or false if not.
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private final boolean dispatch(ProtocolCommand command, Socket socket) throws IOException {
		// An "ok" from EVA is an acknowledgement and gets no reply, so it does not trigger an
		// "error" line.
		if (Commands.QUIT.equalsIgnoreCase(command.getCommand())) {
			LOG.info("Command received: " + Commands.QUIT);
			requestStop();
			return true;
		} else if (Responses.OK.equalsIgnoreCase(command.getCommand())) {
			LOG.info("Response received: " + Responses.OK);
			return true;
		} else {
			return handleCommand(command, socket);
		}
	}

	/**
	 * Handle command. This method is the "switch" where to add new commands.
	 *
	 * @param command
	 *            the command
	 * @param socket
	 *            the socket
	 * @return true if the command was handled or false if not.
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public boolean handleCommand(ProtocolCommand command, Socket socket) throws IOException {
		if (command.getCommand() != null) {

			// Every command here requires an argument; without one this returns false and the
			// caller answers "error". The save argument is not used; the target is the file from
			// the last successful file command.
			if ("save".equalsIgnoreCase(command.getCommand()) && (command.getArgument() != null)) {
				LOG.info("Command received: " + command.getLine());
				if (EvaSession.getInstance().saveBarcodeXml()) {
					LOG.info("Command execution successful: " + command.getLine());
					sendOk();
					return true;
				} else {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
			}

			if (Commands.TITLE.equalsIgnoreCase(command.getCommand()) && (command.getArgument() != null)) {
				LOG.info("Command received: " + command.getLine());
				if (EvaSession.getInstance().setFrameTitle(command.getArgument())) {
					LOG.info("Command execution successful: " + command.getLine());
					sendOk();
					return true;
				} else {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
			}

			if (Commands.FILE.equalsIgnoreCase(command.getCommand()) && (command.getArgument() != null)) {
				LOG.info("Command received: " + command.getLine());
				if (EvaSession.getInstance().loadFile(new File(command.getArgument()))) {
					LOG.info("Command execution successful: " + command.getLine());
					sendOk();
					return true;
				} else {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
			}

			if (Commands.SHOW.equalsIgnoreCase(command.getCommand()) && (command.getArgument() != null)) {
				LOG.info("Command received: " + command.getLine());
				int row = 0;
				try {
					// A non-numeric row is answered with "error" before the session is touched.
					// The row is zero-based.
					row = Integer.parseInt(command.getArgument());
				} catch (NumberFormatException e) {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
				if (EvaSession.getInstance().showRow(row, false)) {
					LOG.info("Command execution successful: " + command.getLine());
					sendOk();
					return true;
				} else {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
			}

			if (Commands.SHOW_READONLY.equalsIgnoreCase(command.getCommand()) && (command.getArgument() != null)) {
				LOG.info("Command received: " + command.getLine());
				int row = 0;
				try {
					row = Integer.parseInt(command.getArgument());
				} catch (NumberFormatException e) {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
				if (EvaSession.getInstance().showRow(row, true)) {
					LOG.info("Command execution successful: " + command.getLine());
					sendOk();
					return true;
				} else {
					LOG.info("Command execution failed: " + command.getLine());
					sendError();
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Send.
	 *
	 * @param message
	 *            the message
	 */
	public void send(String message) {
		// Serializes lines written by this thread and by EvaSession's observer callback so they
		// cannot interleave.
		synchronized (writeLock) {
			try {
				OutputStream out = getSocket().getOutputStream();
				out.write(encodeLine(message));
				out.flush();
			} catch (IOException e) {
				LOG.fatal("IO Error while sending response. Terminating.", e);
				// Once a write fails, the loop stops after the current line because no reply can
				// reach EVA any more.
				requestStop();
			}
		}
	}

	/**
	 * Send :OK Message.
	 */
	public void sendOk() {
		send(Responses.OK);
	}

	/**
	 * Send :ERROR Message.
	 */
	public void sendError() {
		send(Responses.ERROR);
	}

	/**
	 * Request the run() method of this class to shutdown gracefully.
	 */
	public void requestStop() {
		// The flag is checked only between lines; a thread blocked in a read keeps waiting until a
		// line arrives or closeSocket() is called.
		stopRequested = true;
	}

	/**
	 * Closes the socket if there is a connection. Does nothing if there is none.
	 */
	public void closeSocket() {
		try {
			getSocket().close();
		} catch (Exception e) {
		}
	}
}
