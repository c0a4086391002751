package ch.talterio.jastine.pub.vs.nat.attachments.api;

/** The cloud document service answered with an HTTP status other than 200. */
public class HttpStatusException extends ServiceException {

	private final int statusCode;

	public HttpStatusException(int statusCode, String message) {
		super(message);
		// The status code is kept apart from the message, so callers can tell statuses apart.
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
