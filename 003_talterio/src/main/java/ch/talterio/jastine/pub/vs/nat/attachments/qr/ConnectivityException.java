package ch.talterio.jastine.pub.vs.nat.attachments.qr;

/** The QR document server could not be reached. */
public class ConnectivityException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ConnectivityException(String message, Throwable cause) {
		// The cause is the underlying connection failure, kept for the log.
		super(message, cause);
	}
}
