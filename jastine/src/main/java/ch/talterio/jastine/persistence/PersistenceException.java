package ch.talterio.jastine.persistence;

/**
 * A failure of the file operations (locks, transactions, access); the nested kinds select the
 * message shown (the MSG_ constants are resource keys).
 */
public class PersistenceException extends JstCauseException {

	/**
	 * Fixed so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each value is a resource key, so changing one breaks the match with its message text.
	 */
	public static final String MSG_GENERAL = "jastine.persistence.error.general";
	public static final String MSG_LOAD = "jastine.persistence.error.load";
	public static final String MSG_DELETE = "jastine.persistence.error.delete";
	public static final String MSG_SAVE_FAILED = "jastine.persistence.error.savefailed";
	public static final String MSG_SAVE_ROLLBACK = "jastine.persistence.error.saverollback";
	public static final String MSG_SAVE_NO_ROLLBACK = "jastine.persistence.error.savenorollback";
	public static final String MSG_LOCKED = "jastine.persistence.error.locked";
	public static final String MSG_LOCK_FAILED = "jastine.persistence.error.lockfailed";
	public static final String MSG_NOT_AVAILABLE = "jastine.persistence.error.notavailable";
	public static final String MSG_FILE_STATE = "jastine.persistence.error.filestate";
	public static final String MSG_FILE_STATE_READONLY = "jastine.persistence.error.filestate.readonly";
	public static final String MSG_TRANSACTION_OPEN = "jastine.persistence.error.transaction.open";
	public static final String MSG_TRANSACTION_INVALID = "jastine.persistence.error.transaction.invalid";

	/**
	 * The message is plain text here, not one of the MSG_ keys.
	 */
	public PersistenceException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause.
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The file is in a state that forbids the operation. */
	public static class FileStateException extends PersistenceException {
		private static final long serialVersionUID = 1L;

		public FileStateException(String message) {
			super(message);
		}
	}

	/** Saving failed. */
	public static class SaveFailedException extends PersistenceException {
		private static final long serialVersionUID = 1L;

		public SaveFailedException(String message) {
			super(message);
		}
	}

	/** The lock could not be taken. */
	public static class LockException extends PersistenceException {
		private static final long serialVersionUID = 1L;

		public LockException(String message) {
			super(message);
		}
	}

	/** The file could not be accessed. */
	public static class AccessException extends PersistenceException {
		private static final long serialVersionUID = 1L;

		public AccessException(String message) {
			super(message);
		}
	}

	/** Another user changed the file. */
	public static class ConflictException extends PersistenceException {
		private static final long serialVersionUID = 1L;

		public ConflictException(String message) {
			super(message);
		}
	}

	/** The data has a wrong format. */
	public static class FormatException extends PersistenceException {
		private static final long serialVersionUID = 1L;

		public FormatException(String message) {
			super(message);
		}
	}
}
