package ch.talterio.jastine.xml;

/** A tax file's XML that is not a valid tax return (program 002). */
public class InvalidDocumentException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause holds the validator's own report of the failure.
	 */
	public InvalidDocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
