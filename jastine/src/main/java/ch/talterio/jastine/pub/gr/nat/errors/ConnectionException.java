/*
 * Marks failures in reaching the document server: sendRequest wraps malformed URLs and I/O errors
 * in it, and the HTTP status errors extend it.
 */
package ch.talterio.jastine.pub.gr.nat.errors;

/**
 * Fehler in der HTTP-Verbindung
 * 
 */
public class ConnectionException extends DocumentCaptureException {

	public ConnectionException() {
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}

}
