package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.PersistenceException;

/** A tax file could not be opened (no file, or it cannot be created). */
public class FileOpenException extends PersistenceException {

	private static final long serialVersionUID = 1L;

	/**
	 * The only constructor, so the cause is always passed along.
	 */
	public FileOpenException(String message, Throwable cause) {
		super(message, cause);
	}
}
