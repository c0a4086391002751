package ch.talterio.jastine.server;

import ch.talterio.jastine.net.ClientSession;
import ch.talterio.jastine.net.DigestUtil;
import ch.talterio.jfw.thread.BaseThread;
import ch.talterio.jfw.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * A ServerConnection is part of a Jastine server. The server implementation is found
 * in the class JstServer. A connection is a thread that manages a connection between
 * the server and one Jastine client. Once a user logs in, a session is established and
 * will stay open until the user quits or until the connection is lost in some other fashion.
 */

public class ServerConnection extends BaseThread {

	final static Logger LOG = Logger.getLogger("jastine.net.server.JstServerConnection");
	
	/** How long to wait maximum for a file lock to be released, in seconds. */
	public static final int LOCK_WAIT_SECONDS = 15;
	/** How long to wait for input until we consider the client disconnected, in seconds. */
	public static final int SOCKET_TIMEOUT_SECONDS = 30;
	/** How many times to check in before we dismiss the client, for sessions. */
	public static final int MAX_MISSED_PINGS = 3;
	
	// Various kinds of error or information responses

	public static final String NEWLINE = "\r\n";

	public static final String RESP_OK = "OK";
	public static final String RESP_DONE = "DONE";
	public static final String GREETING = "JSTP 1.0 READY";
	public static final String RESP_BYE = "BYE";
	public static final String PREFIX_SESSION = "SESSION=";
	public static final String PREFIX_FILEID = "FILEID=";
	public static final String DATA_RESPONSE = "DATA";
	public static final String RESP_READY_TO_RECEIVE = "READY TO RECEIVE FILE";
	public static final String DATA_MARKER = "DATA";
	public static final String RESP_SERVER_DISCONNECT = "SERVER INITIATED SESSION DISCONNECT";
	
	public static final String ERR_UNKNOWN_SERVER = "ERROR 100 UNKNOWN SERVER ERROR";
	public static final String ERR_NOT_IMPLEMENTED = "ERROR 101 NOT IMPLEMENTED";
	public static final String ERR_SERVER_BUSY = "ERROR 102 SERVER TOO BUSY, TRY LATER";
	public static final String ERR_FILE_OPERATION = "ERROR 103 FILE OPERATION FAILED";
	public static final String ERR_DATABASE = "ERROR 104 DATABASE OPERATION FAILED";
	public static final String ERR_TIMEOUT = "ERROR 105 OPERATION TIMED OUT OR CONNECTION FAILURE";
	public static final String ERR_NO_SUCH_CONTEXT = "ERROR 500 NO SUCH CONTEXT";
	public static final String ERR_INVALID_SESSION = "ERROR 501 INVALID SESSION";
	public static final String ERR_NO_SUCH_FILE = "ERROR 502 NO SUCH FILE";
	public static final String ERR_NOT_POSSIBLE = "ERROR 503 NOT POSSIBLE";
	public static final String ERR_FILE_LOCKED = "ERROR 504 THIS FILE IS CURRENTLY LOCKED BY ANOTHER SESSION";
	public static final String ERR_AUTH_REQUIRED = "ERROR 505 AUTHENTICATION REQUIRED";
	public static final String ERR_AUTH_FAILED = "ERROR 506 AUTHENTICATION FAILED";
	
	public static final String CMD_QUIT = "QUIT";
	public static final String CMD_SHUTDOWN = "SHUTDOWN";
	public static final String CMD_STATUS = "STATUS";
	public static final String CMD_LOGIN = "LOGIN";
	public static final String CMD_LOGOUT = "LOGOUT";
	public static final String CMD_SESSION = "SESSION";
	public static final String EOF_MARKER = "<<<*** EOF *** >>>";
	
	public static final String CMD_PING = "PING";
	public static final String CMD_PONG = "PONG";
	public static final String CMD_LIST = "LST";
	public static final String CMD_NEW = "NEW";
	public static final String CMD_GET = "GET";
	public static final String CMD_PUT = "PUT";
	public static final String CMD_DELETE = "DEL";
	public static final String CMD_CLEAR_LOCKS = "CLR";
	public static final String CMD_PASSWORD_CHANGE = "PWC";
	
	private JstServer server;
	private Socket socket;
	private ClientSession session;
	
	public ServerConnection () {
		
		server = null;
		socket = null;
		session = null;
	}
		
	public final void setServer (JstServer server) {
		this.server = server;
	}
	
	public final JstServer getServer () {
		return this.server;
	}
	
	public final void setSocket (Socket socket) {
		this.socket = socket;
	}
	
	public final Socket getSocket () {
		return this.socket;
	}
	
	/**
	 * This is the main ServerConnection thread.
	 */
	public final void run () {
		
		int suspiciousRequests = 0;
		
		try {
			
			// Set timeout (SocketStream read() operations will throw an exception
			// if this timeout elapses without data having come in)
	
			socket.setSoTimeout(1000*SOCKET_TIMEOUT_SECONDS);
			
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
		
			// Send greeting
			
			out.write(encodeLine(GREETING));
			out.flush();
			
			// Main interpreter loop

			JstRequest request = new JstRequest();

			LOG.info("Server: Connection opened. Server is now waiting for Command from Client.");

			while (true) {

				if (request.getCommand().equalsIgnoreCase(CMD_QUIT)) break;
				if (request.getCommand().equalsIgnoreCase(CMD_SHUTDOWN)) break;
			
				try {
					
					if (!request.readRequest(in)) {
						
						// client closed the connection
						break;
					}
					
					if (StringUtil.isNotEmpty(request.getLine())) {

						request.parse();
						
						if (hasSession()) { 
							
							// handle a session-specific request
							
							if (request.getCommand().equals(CMD_PONG)) {
								
								suspiciousRequests = 0;
							}
							
						} else {
							
							// no session (yet) activated, look for session-less commands
							
							if (!handleCommand(request, socket)) {
								
								out.write(encodeLine(ERR_NOT_IMPLEMENTED));
								out.flush();
							}
						}
					}
						
				} catch (SocketTimeoutException exc) {
					
					if (hasSession()) {
						
						if (suspiciousRequests >= MAX_MISSED_PINGS) {
							
							// break the session connection
	
							out.write(encodeLine(RESP_SERVER_DISCONNECT));
							throw exc;
							
						} else {
							
							// send a ping
							
							out.write(encodeLine(CMD_PING));
							suspiciousRequests++;
						}
					
					} else {
						
						// no session active - client does not get a second chance
						
						throw exc;
					}
				}
			}
			
		} catch (IOException e) {

		} finally {
			
			try {
				
				socket.close();
				
			} catch (Exception exc) {
			}
			
			LOG.info("Server: Connection closed.");
			
			getServer().removeConnection(this);
		}
	}

	public void interrupt () {
		
		// If a session is active, drop the session.
		
		if (hasSession()) {
		
			try {
				
				socket.getOutputStream().write(encodeLine(RESP_SERVER_DISCONNECT));
				socket.close();

			} catch (IOException exc) {
			}
		}
		
		super.interrupt();
	}
	
	private final boolean handleCommand (final JstRequest request, Socket socket) throws IOException {
		
		OutputStream out = socket.getOutputStream();
		
		if (request.getCommand() != null) {
			
			// check for special non-session commands first
			
			if (request.getCommand().equals(CMD_QUIT)) {

				LOG.debug("Server: Command received - Quit");

				out.write(encodeLine(RESP_BYE));
				
				return true;
				
			} else if (request.getCommand().equals(CMD_SHUTDOWN) && socket.getInetAddress().isLoopbackAddress()) {

				LOG.debug("Server: Command received - Shutdown");
			
				getServer().shutdown();
				out.write(encodeLine(RESP_OK));
				
				return true;
				
			} else if (request.getCommand().equals(CMD_STATUS)) {

				LOG.debug("Server: Command received - Status");

				getServer().printStatus();
				out.write(encodeLine(RESP_OK));

				return true;
				
			} else {
			
				return processCommand(request, socket);
			}
			
		} else {
			
			return processCommand(request, socket);
		}
	}

	public boolean processCommand (final JstRequest request, Socket socket) throws IOException {

		OutputStream out = socket.getOutputStream();
		
		if (request.getCommand() != null) {
			
			if (request.getCommand().equals(CMD_LOGIN)) {
				
				LOG.debug("Server: Command received - Login");
				
				ContextStore context = ServerManager.getInstance().getContext(request.getParameter("context"));
				
				String x = request.getParameter("adminpwdigest");
				
				if (context != null) {
					
					if (context.hasPassword()) {
						
						if (x == null) {
							
							out.write(encodeLine(ERR_AUTH_REQUIRED));
							out.close();
							
							return false;
							
						} else {
							
							if (!context.checkPassword(DigestUtil.digest(x.substring(5, x.length())))) {
								
								out.write(encodeLine(ERR_AUTH_FAILED));
								out.close();
								
								return false;
							}
						}
					}
				
					ClientSession session = new Session();
							
					session.setAddress(socket.getInetAddress());
					LOG.info("Server: Incoming Session Connection from: " + session.getAddressText());

					session.setSessionManager(getServer().getSessionManager());
					session.setContext(context);
					
					setSession(session);
					
					session.activate();
					
					getServer().registerSession(session);
					
					out.write(encodeLine(PREFIX_SESSION + new Long(session.getSessionId()).toString()));
					
					return true;
					
				} else {
					
					out.write(encodeLine(ERR_NO_SUCH_CONTEXT));
					out.close();
				}
				
			} else if (request.getCommand().equals(CMD_CLEAR_LOCKS)) {
				
				LOG.debug("Server: Command received - Clear Locks");
				
				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
					
					clearLocks(request, socket);
				}
				
				return true;
				
			} else if (request.getCommand().equals(CMD_GET)) {
				
				LOG.debug("Server: Command received - Get");

				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
					
					sendFile(request, socket);
				}

				return true;
				
			} else if (request.getCommand().equals(CMD_PUT)) {
				
				LOG.debug("Server: Command received - Put");
				
				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
				
					receiveFile(request, socket);
				}
				
				return true;
				
			} else if (request.getCommand().equals(CMD_LIST)) {

				LOG.debug("Server: Command received - List");
				
				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
					
					listFiles(request, socket);
				}
				
				return true;

			} else if (request.getCommand().equals(CMD_DELETE)) {
				
				LOG.debug("Server: Command received - Delete");
				
				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
				
					deleteFile(request, socket);
				}
				
				return true;

			} else if (request.getCommand().equals(CMD_NEW)) {
				
				LOG.debug("Server: Command received - New");
				
				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
				
					ClientSession session = findSession(request);
					String id = session.getContextStore().createFile(session);
					
					if (id != null) {
						out.write(encodeLine(PREFIX_FILEID + id));
						out.close();
						
					} else {
						out.write(encodeLine(ERR_NOT_POSSIBLE));
						out.close();
					}
				}
				
				return true;

			} else if (request.getCommand().equals(CMD_PASSWORD_CHANGE)) {
				
				LOG.debug("Server: Command received - Password Change");
				
				if(!isSessionValid(request)) {
					
					out.write(encodeLine(ERR_INVALID_SESSION));
					out.close();
					
				} else {
					
					changePassword(request, socket);
				}

				return true;
			}
		}
		
		return false;
	}
	
	public final byte[] encodeLine (String line) {
		
		return (line + NEWLINE).getBytes();
	}

	public byte[] errorResponse (int error) {
		
		switch (error) {
		}
		
		return encodeLine(ERR_NOT_IMPLEMENTED);
	}
	
	protected final void setSession (ClientSession session) {
		
		this.session = session;
	}
	
	public final ClientSession getSession () {
		
		return this.session;
	}
	
	public boolean hasSession () {
		
		return session != null;
	}

	/**
	 * Tries to block a file for the requesting session. While the attempt neither succeeds
	 * nor reports a missing record, it is repeated once a second for a maximum of
	 * LOCK_WAIT_SECONDS seconds.
	 *
	 * @param context The context
	 * @param fileId The file id of the file to get blocked
	 * @param session The requesting session
	 * @return 0 if the file could be blocked, 1 if there is no such record, otherwise the result
	 * of the last block attempt.
	 */
	public int awaitFileLock(final ContextStore context, final String fileId, final ClientSession session) {
		
		int result;

		long start = System.currentTimeMillis();

		// First try to get a block
		result = context.blockFile(fileId, session);

		// If not immediately successful, wait for a maximum of LOCK_WAIT_SECONDS seconds before giving up
		while( result != ContextStore.STATUS_OK    // Block was successful
			&& result != ContextStore.STATUS_NOT_FOUND      // No such record (returned immediately)
			&& System.currentTimeMillis() < start + LOCK_WAIT_SECONDS * 1000) {

			try {
				// Wait for another thread to finish its business with the file
				sleep(1000);
			} catch (InterruptedException e) {
			}

			// Re-send block request every time to make sure we get the right error if the record doesn't _exist_
			result = context.blockFile(fileId, session);
		}

		return result;
	}
	
	/**
	 * The JST file delete operation. The operation will be cancelled and error messages sent if:
	 * <ul>
	 * <li>The file ID provided by the client is invalid (ERR_NO_SUCH_FILE).
	 * <li>The server is too busy (ERR_SERVER_BUSY).
	 * <li>The file is locked by another session (ERR_FILE_LOCKED).
	 * <li>The file could not be deleted (ERR_FILE_OPERATION).
	 * </ul>
	 * Otherwise, the client will receive a DONE message.
	 *
	 * @param request The request, which should include a 'session=' and a 'fileid=' parameter.
	 * @param socket The socket connection used for this operation.
	 * @throws IOException If an I/O error occurs, which is not immediately related to the file operation.
	 */
	public boolean deleteFile (JstRequest request, Socket socket) throws IOException {

		OutputStream out = socket.getOutputStream();
		
		ClientSession session = findSession(request);
		ContextStore context = session.getContextStore();
		
		// wait for up to LOCK_WAIT_SECONDS seconds for a lock

		int lockResult = awaitFileLock(context, request.getParameter("fileid"), session);

		// Check on lock result
		// - File not found
		if (lockResult == ContextStore.STATUS_NOT_FOUND) {

			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			return false;
		}

		// - Server too busy
		else if (lockResult == ContextStore.STATUS_BLOCKED) {
		    out.write(encodeLine(ERR_SERVER_BUSY));
		    out.close();
		    return false;
		}

		// get a lock
		lockResult = context.lockFile(request.getParameter("fileId"), session);

		if (lockResult == ContextStore.STATUS_NOT_FOUND) {

			context.unblockFile(request.getParameter("fileid"), session);
			
			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			
			return false;
			
		} else if (lockResult == ContextStore.STATUS_LOCKED) {
			
			context.unblockFile(request.getParameter("fileid"), session);
			
			out.write(encodeLine(ERR_FILE_LOCKED));
			out.close();
			
			return false;
			
		} else {
			
			lockResult = context.deleteFile(request.getParameter("fileId"), session);
		
			if (lockResult == ContextStore.STATUS_DELETE_FAILED) {

				context.unlockFile(request.getParameter("fileid"), session);
				context.unblockFile(request.getParameter("fileid"), session);

				out.write(encodeLine(ERR_FILE_OPERATION));
				out.close();
				
				return false;

			} else {

				out.write(encodeLine(RESP_DONE));
				out.close();	
			}
			
			return true;
		}
	}

	/**
	 * The JST file receive operation. The operation will be cancelled and error messages sent if:
	 * <ul>
	 * <li>The file ID provided by the client is invalid or the file cannot be located (ERR_NO_SUCH_FILE).
	 * <li>The file is locked by another session (ERR_FILE_LOCKED).
	 * <li>A file with the given ID cannot be opened (ERR_FILE_OPERATION).
	 * <li>The file transmission was interrupted due to an I/O error (ERR_FILE_OPERATION).
	 * <li>The database associated with this context could not be updated (ERR_DATABASE).
	 * </ul>
	 * Otherwise, the client will receive a DONE message.
	 *
	 * @param request The request, which should include a 'session=' and a 'fileid=' parameter.
	 * @param socket The socket connection used for this operation.
	 * @throws IOException If an I/O error occurs, which is not immediately related to the file operation.
	 */
	public boolean receiveFile (JstRequest request, Socket socket) throws IOException {

		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		
		ClientSession session = findSession(request);
		ContextStore context = session.getContextStore();

		// wait for up to LOCK_WAIT_SECONDS seconds for a lock

		int lockResult = awaitFileLock(context, request.getParameter("fileid"), session);

		// Check on lock result
		// - File not found
		if (lockResult == ContextStore.STATUS_NOT_FOUND) {

			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			return false;
		}

		// - Server too busy
		else if (lockResult == ContextStore.STATUS_BLOCKED) {
		    out.write(encodeLine(ERR_SERVER_BUSY));
		    out.close();
		    return false;
		}
		
		// get a lock
		lockResult = context.lockFile(request.getParameter("fileId"), session);

		if (lockResult == ContextStore.STATUS_NOT_FOUND) {

			context.unblockFile(request.getParameter("fileid"), session);
			
			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			
			return false;
			
		} else if (lockResult == ContextStore.STATUS_LOCKED) {
			
			context.unblockFile(request.getParameter("fileid"), session);
			
			out.write(encodeLine(ERR_FILE_LOCKED));
			out.close();
			
			return false;

		} else {
			
			EofTerminatedOutputStream rec;
			
			try {
				rec = new EofTerminatedOutputStream(new FileOutputStream(context.getFilePath(request.getParameter("fileId")) + ".new"), context.getMagicNumber());
			} catch (FileNotFoundException exc) {

				context.unblockFile(request.getParameter("fileid"), session);

				out.write(encodeLine(ERR_NO_SUCH_FILE));
				out.close();
				
				return false;

			} catch (Exception exc) {

				context.unblockFile(request.getParameter("fileid"), session);

				out.write(encodeLine(ERR_FILE_OPERATION));
				out.close();
				
				return false;
			}

			try {
			
				out.write(encodeLine(RESP_READY_TO_RECEIVE));
				out.flush();
				
				LOG.info("Server: Receiving File...");
				
				//- Allocate buffer
				byte[] buf = new byte[100];
				int bytesRead = 0;
				
				//- Keep reading while File not complete and Stream not ended
				while ((!rec.isEofReached()) && (bytesRead != -1)) {
					
					bytesRead = in.read(buf, 0, 100);
					
					//- Write to file
					try {
						rec.write(buf, 0, bytesRead);
					} catch (IOException exc) {
						
						try {
							rec.close();
						} catch (Exception e) {
						}
						
						new File(context.getFilePath(request.getParameter("fileId")) + ".new").delete();

						context.unblockFile(request.getParameter("fileid"), session);

						out.write(encodeLine(ERR_FILE_OPERATION));
						out.close();

						return false;
					}
				}
				
				LOG.info("Server: File successfully received.");
				
				rec.close();
	
			} catch (IOException exc) {
				
				// make sure we clean up after ourselves
				
				try {
					rec.close();
				} catch (Exception e) {
				}
				
				context.unblockFile(request.getParameter("fileid"), session);
				
				new File(context.getFilePath(request.getParameter("fileId")) + ".new").delete();
				
				throw exc;
			}
			
			if (rec.isEofReached()) {
				
				if  (new File(context.getFilePath(request.getParameter("fileId"))).delete() && new File(context.getFilePath(request.getParameter("fileId")) + ".new").renameTo(new File(context.getFilePath(request.getParameter("fileId"))))) {

					String[] fileAttribs = new String[20];
					
					String temp = null;
					
					for (int i=1; i<=20; i++) {
							
						temp = request.getParameter("attribute" + i);
							
						if (temp == null) {
							fileAttribs[i-1] = "";
						} else {
							fileAttribs[i-1] = temp;
						}
					}

					lockResult = context.updateFile(request.getParameter("fileid"), fileAttribs, session);
					
					if (lockResult == ContextStore.STATUS_OK) {
					
						context.unblockFile(request.getParameter("fileid"), session);
						out.write(encodeLine(RESP_DONE));
						out.close();
						
						return true;

					} else {
						
						context.unblockFile(request.getParameter("fileid"), session);
						out.write(encodeLine(ERR_DATABASE));
						out.close();												
						return false;
					}
					
				} else {

					// replacing the old file failed
					out.write(encodeLine(ERR_FILE_OPERATION));
				}
			} 
			
			out.close();		
			if (new File(context.getFilePath(request.getParameter("fileId"))).exists()) {
				new File(context.getFilePath(request.getParameter("fileId")) + ".new").delete();
			}
			context.unblockFile(request.getParameter("fileid"), session);
			
			return false;
		}
	}

	public boolean clearLocks (JstRequest request, Socket socket) throws IOException {

		OutputStream out = socket.getOutputStream();
		
		ClientSession session = findSession(request);
		ContextStore context = session.getContextStore();
		
		// wait for up to LOCK_WAIT_SECONDS seconds for a lock

		int lockResult = awaitFileLock(context, request.getParameter("fileid"), session);

		// Check on lock result
		// - File not found
		if (lockResult == ContextStore.STATUS_NOT_FOUND) {

			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			return false;
		}

		// - Server too busy
		else if (lockResult == ContextStore.STATUS_BLOCKED) {
		    out.write(encodeLine(ERR_SERVER_BUSY));
		    out.close();
		    return false;
		}

		// clear the lock on the file
	
		lockResult = context.unlockFile(request.getParameter("fileid"), session);
		if (lockResult == ContextStore.STATUS_LOCKED) {

			context.unblockFile(request.getParameter("fileid"), session);
			
			out.write(encodeLine(ERR_FILE_LOCKED));
			out.close();
			
			return false;
		
		} else if (lockResult == ContextStore.STATUS_DELETE_FAILED) {

			context.unblockFile(request.getParameter("fileid"), session);

			out.write(encodeLine(ERR_FILE_OPERATION));
			out.close();
			
			return false;
			
		} else {
			
			out.write(encodeLine(RESP_DONE));

			context.unblockFile(request.getParameter("fileid"), session);
			
			return true;
		}
	}

	/**
	 * The JST file send operation. The operation will be cancelled and error messages sent if:
	 * <ul>
	 * <li>The file ID provided by the client is invalid (ERR_NO_SUCH_FILE).
	 * <li>A file with the given ID cannot be opened or located (ERR_FILE_OPERATION).
	 * <li>The file transmission was interrupted due to an I/O error (ERR_FILE_OPERATION).
	 * </ul>
	 * Otherwise, the client will receive a 'DATA' response, followed by the file's raw data.
	 *
	 * @param request The request, which should include a 'session=' and a 'fileid=' parameter.
	 * @param socket The socket connection used for this operation.
	 * @throws IOException If an I/O error occurs, which is not immediately related to the file operation.
	 */

	public boolean sendFile (JstRequest request, Socket socket) throws IOException {

		OutputStream out = socket.getOutputStream();
		
		ClientSession session = findSession(request);
		ContextStore context = session.getContextStore();
		
		// Try to get a file block for up to LOCK_WAIT_SECONDS seconds
		int lockResult = awaitFileLock(context, request.getParameter("fileid"), session);
		
		// Check on lock result
		// - File not found
		if (lockResult == ContextStore.STATUS_NOT_FOUND) {

			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			return false;
		}

		// - Server too busy
		else if (lockResult == ContextStore.STATUS_BLOCKED) {
		    out.write(encodeLine(ERR_SERVER_BUSY));
		    out.close();
		    return false;
		}

		if  ((request.getParameter("readonly") == null) || "0".equals(request.getParameter("readonly"))) {
		 
			lockResult = context.lockFile(request.getParameter("fileId"), session);
		
			if (lockResult == ContextStore.STATUS_NOT_FOUND) {

				context.unblockFile(request.getParameter("fileid"), session);
				
				out.write(encodeLine(ERR_NO_SUCH_FILE));
				out.close();
				
				return false;
				
			} else if (lockResult == ContextStore.STATUS_LOCKED) {
				
				context.unblockFile(request.getParameter("fileid"), session);
				
				out.write(encodeLine(ERR_FILE_LOCKED));
				out.close();
				
				return false;
			}
		}
		
		FileSender snd; 

		try {
			FileInputStream fis = new FileInputStream(context.getFilePath(request.getParameter("fileId")));
			snd = new FileSender(fis, context);
			
		} catch (FileNotFoundException exc) {

			context.unlockFile(request.getParameter("fileid"), session);
			context.unblockFile(request.getParameter("fileid"), session);

			out.write(encodeLine(ERR_NO_SUCH_FILE));
			out.close();
			
			return false;

		} catch (Exception exc) {

			context.unlockFile(request.getParameter("fileid"), session);
			context.unblockFile(request.getParameter("fileid"), session);

			out.write(encodeLine(ERR_FILE_OPERATION));
			out.close();
			
			return false;
		}
		
		try {
			
			out.write(encodeLine(DATA_RESPONSE));
			
			byte[] buf = new byte[100];
			int bytesRead = -1;
			
			try {
				bytesRead = snd.read(buf, 0, 100);
			} catch (IOException exc) {
				
				context.unlockFile(request.getParameter("fileid"), session);
				context.unblockFile(request.getParameter("fileid"), session);

				out.write(encodeLine(ERR_FILE_OPERATION));
				out.close();
				
				return false;
			}
					
			while (bytesRead != -1) {

				out.write(buf, 0, bytesRead);
				
				try {
					bytesRead = snd.read(buf, 0, 100);
				} catch (IOException exc) {
					
					context.unlockFile(request.getParameter("fileid"), session);
					context.unblockFile(request.getParameter("fileid"), session);

					out.write(encodeLine(ERR_FILE_OPERATION));
					out.close();
					
					return false;
				}
			}
			
			snd.close();

		} catch (IOException exc) {
			
			snd.close();
			
			context.unlockFile(request.getParameter("fileid"), session);
			context.unblockFile(request.getParameter("fileid"), session);
			
			throw exc;
		}

		context.unblockFile(request.getParameter("fileid"), session);
		out.close();
		return true;
	}

	/**
	 * The JST file list operation. Send the file list of the currently selected context.
	 *
	 * @param request The request, which should include a 'session=' parameter.
	 * @param socket The socket connection used for this operation.
	 * @throws IOException If an I/O error occurs, which is not immediately related to the file operation.
	 */
	public boolean listFiles (JstRequest request, Socket socket) throws IOException {

		OutputStream out = socket.getOutputStream();

		ContextStore context = findSession(request).getContextStore();

		out.write(encodeLine(DATA_MARKER));
		out.write(encodeLine(context.exportFileList()));
		out.close();
		
		return true;
	}

	/**
	 * The JST password change operation. Replaces the password of the currently selected context
	 * if the old password matches.
	 *
	 * @param request The request, which should include a 'session=', an 'old=' and a 'new=' parameter.
	 * @param socket The socket connection used for this operation.
	 * @throws IOException If an I/O error occurs, which is not immediately related to the file operation.
	 */
	public boolean changePassword (JstRequest request, Socket socket) throws IOException {

		OutputStream out = socket.getOutputStream();

		ContextStore context = findSession(request).getContextStore();

		String old = request.getParameter("old");
		String n = request.getParameter("new");
		old = old.substring(5, old.length());    // skip the 5-character prefix
		n = n.substring(5, n.length());    // skip the 5-character prefix
		byte[] oldDigest = DigestUtil.digest(old);
		byte[] newDigest = DigestUtil.digest(n);

		if (context.checkPassword(oldDigest)) {
			context.setPasswordDigest(newDigest);
		}
		else {
			out.write(encodeLine(ERR_AUTH_FAILED));
			out.close();
			return false;
		}

		out.write(encodeLine(RESP_DONE));
		out.close();
		return true;
	}

	/**
	 * Verify the client-provided session ID against the session registered at the server
	 * instance.
	 *
	 * @param request The request, which should include a 'session=' parameter.
	 *
	 * @return True if the client-provided ID matches the ID of the registered session.
	 *         Otherwise, this method will return false.
	 */
	protected boolean isSessionValid (final JstRequest request) {

		long sessId;

		try {
			sessId = new Long(request.getParameter("session"));
		} catch (Exception e) {
			return false;
		}

		return getServer().validateSession(sessId, getSocket().getInetAddress());
	}

	/**
	 * Get the associated session for a given request identified by the request's 'session' parameter.
	 * @param request The request, which should include a 'session=' parameter.
	 * @return The associated session, or null if there is none.
	 */
	protected ClientSession findSession (final JstRequest request) {

		long sessId;

		try {
			sessId = new Long(request.getParameter("session"));
		} catch (Exception e) {
			return null;
		}

		return getServer().lookupSession(sessId);
	}
}
