package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * The autosave store could not be read or written.
 */
public class AutosaveException extends JstCauseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not a PersistenceException; a catch of that type does not catch autosave failures.
	 */
	public AutosaveException() {
		super("autosave failed");
	}

	public AutosaveException(String message) {
		super(message);
	}

	public AutosaveException(String message, Throwable cause) {
		super(message, cause);
	}
}
