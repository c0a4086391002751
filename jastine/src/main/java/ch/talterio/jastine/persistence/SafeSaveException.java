package ch.talterio.jastine.persistence;

/** Saving through the safe-save file (written first, then renamed onto the tax file) failed. */
public class SafeSaveException extends PersistenceException {

	private static final long serialVersionUID = 1L;

	public SafeSaveException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that stopped the safe save as its cause.
	 */
	public SafeSaveException(String message, Throwable cause) {
		super(message, cause);
	}
}
