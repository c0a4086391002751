package ch.talterio.jastine.pub.vs.nat.attachments.api;

/** The cloud document service could not be reached. */
public class ConnectionException extends ServiceException {

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is the cause's, through ServiceException(Throwable).
	 */
	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
