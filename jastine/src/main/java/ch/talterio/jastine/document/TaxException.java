package ch.talterio.jastine.document;

/** The tax model could not be turned into its XML document. */
public class TaxException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause holds the real failure; the message only says which step failed.
	 */
	public TaxException(String message, Throwable cause) {
		super(message, cause);
	}
}
