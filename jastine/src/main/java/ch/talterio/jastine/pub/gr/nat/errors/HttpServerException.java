/*
 * Separates status 500 from other non-200 replies: sendRequest throws this type only for 500 and
 * the base type otherwise, so a caller catching both must list this one first.
 */
package ch.talterio.jastine.pub.gr.nat.errors;

/**
 * HTTP-Statuscode 500
 *
 */
public class HttpServerException extends HttpStatusException {

	public HttpServerException(int statusCode, String statusMessage, String message, Throwable cause) {
		super(statusCode, statusMessage, message, cause);
	}

	public HttpServerException(int statusCode, String statusMessage, String message) {
		super(statusCode, statusMessage, message);
	}

	public HttpServerException(int statusCode, String statusMessage, Throwable cause) {
		super(statusCode, statusMessage, cause);
	}

	/**
	 * The form sendRequest uses: only the status code and reason phrase are set, with no message
	 * or cause.
	 */
	public HttpServerException(int statusCode, String statusMessage) {
		super(statusCode, statusMessage);
	}

}
