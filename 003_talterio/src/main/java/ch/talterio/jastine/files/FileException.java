package ch.talterio.jastine.files;

/** A file of the tax return that cannot be used (missing or unreadable). */
public class FileException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message. No cause can be attached.
	 */
	public FileException(String message) {
		super(message);
	}
}
