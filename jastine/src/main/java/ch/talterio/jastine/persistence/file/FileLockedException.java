package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * The file is locked by another user or program.
 */
public class FileLockedException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Used when another process holds the lock and tryLock returns null.
	 */
	public FileLockedException(String message) {
		super(message);
	}

	/**
	 * Used when this program already holds an overlapping lock.
	 */
	public FileLockedException(String message, Throwable cause) {
		super(message, cause);
	}
}
