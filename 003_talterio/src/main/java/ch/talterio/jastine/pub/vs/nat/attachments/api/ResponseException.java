package ch.talterio.jastine.pub.vs.nat.attachments.api;

/** The answer of the cloud document service could not be read. */
public class ResponseException extends ServiceException {

	public ResponseException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for the log.
	 */
	public ResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
