/*
 * Carries the status code and reason phrase of a reply other than 200, which sendRequest logs and
 * then throws. Each constructor stores both values and differs only in the message or cause it
 * hands to ConnectionException, and the getters return them unchanged.
 */
package ch.talterio.jastine.pub.gr.nat.errors;

/**
 * HTTP-Statuscode ungleich 200
 *
 */
public class HttpStatusException extends ConnectionException {

	/** HTTP Status-Code */
	private int statusCode = -1;
	
	/** HTTP Status-Mesage */
	private String statusMessage = null;
	
	public HttpStatusException(int statusCode, String statusMessage) {
		super();
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public HttpStatusException(int statusCode, String statusMessage, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public HttpStatusException(int statusCode, String statusMessage, String message) {
		super(message);
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public HttpStatusException(int statusCode, String statusMessage, Throwable cause) {
		super(cause);
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	/**
	 * Liefert den HTTP-Statuscode
	 * 
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Liefert die HTTP-Statusmeldung
	 * 
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		// Can be null, since HttpURLConnection.getResponseMessage returns null when no reason
		// phrase can be read.
		return statusMessage;
	}
	
}
