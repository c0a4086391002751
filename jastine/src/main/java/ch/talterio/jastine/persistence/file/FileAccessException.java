package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.PersistenceException;

/** A tax file may not be written (read only, or access denied). */
public class FileAccessException extends PersistenceException {

	private static final long serialVersionUID = 1L;

	/**
	 * There is only this form, so a cause is always passed along.
	 */
	public FileAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
