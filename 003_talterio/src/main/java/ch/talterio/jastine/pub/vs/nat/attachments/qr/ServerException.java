package ch.talterio.jastine.pub.vs.nat.attachments.qr;

/** The QR document server answered with an error status. */
public class ServerException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private final int status;

	public ServerException(int status, String message) {
		// No cause: the status and message come from the server's answer.
		super(message, null);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
