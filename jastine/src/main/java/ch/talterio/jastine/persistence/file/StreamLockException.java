package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * Another program holds the lock of the file.
 */
public class StreamLockException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	public StreamLockException(String message) {
		super(message);
	}
}
