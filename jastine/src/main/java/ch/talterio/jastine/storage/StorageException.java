package ch.talterio.jastine.storage;

/** A file kept with a tax return (an attachment) could not be read or copied. */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as cause, so the read or copy error can be traced.
	 */
	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
