package ch.talterio.jastine.pub.vs.nat.attachments.qr;

/** The exchange with the QR document server failed (base of the server and connectivity errors). */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		// message and cause are passed to Exception unchanged; cause may be null.
		super(message, cause);
	}
}
