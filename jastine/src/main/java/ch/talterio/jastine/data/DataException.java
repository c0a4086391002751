package ch.talterio.jastine.data;

/**
 * The data of a document could not be read.
 */
public class DataException extends java.io.IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * An IOException, so any handler for IOException also catches it.
	 */
	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
