package ch.talterio.jastine.attachment;

/**
 * An attachment of a tax file could not be read or written.
 */
public class AttachmentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so methods that throw it need not declare it.
	 */
	public AttachmentException(String message) {
		super(message);
	}

	public AttachmentException(String message, Throwable cause) {
		super(message, cause);
	}
}
