package ch.talterio.jastine.core;

/**
 * A problem with gr.nat's licence control files (the count of created and deleted returns); the
 * nested kinds tell what went wrong.
 */
public class LicenseException extends Exception {

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The control file is locked twice by this program (overlapping lock). */
	public static class OverlapException extends LicenseException {
		public OverlapException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A stream on a control file could not be opened. */
	public static class StreamException extends LicenseException {
		public StreamException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The control file is locked by another user or program. */
	public static class LockedException extends LicenseException {
		public LockedException(String message) {
			super(message);
		}

		public LockedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A control file could not be read or written. */
	public static class AccessException extends LicenseException {
		public AccessException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A control file is missing. */
	public static class MissingFileException extends LicenseException {
		public MissingFileException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A control file's content is damaged. */
	public static class CorruptException extends LicenseException {
		public CorruptException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
