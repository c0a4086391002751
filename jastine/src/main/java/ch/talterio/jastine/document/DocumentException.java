package ch.talterio.jastine.document;

/** A tax document (the XML of a return) could not be read or is not valid. */
public class DocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace stays with the message.
	 */
	public DocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
