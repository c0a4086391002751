package ch.talterio.jastine.pub.vs.nat.attachments.api;

/**
 * A call to the cloud document service failed (base of the connection, status, response and login errors).
 */
public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		// The message is taken from the cause; a null cause gives a null message instead of an
		// exception.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
