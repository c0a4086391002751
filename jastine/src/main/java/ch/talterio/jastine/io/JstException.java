package ch.talterio.jastine.io;

/**
 * A tax file could not be read.
 */
public class JstException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause keeps the parser's or reader's exception for the log.
	 */
	public JstException(String message, Throwable cause) {
		super(message, cause);
	}
}
