package ch.talterio.jastine.core;

/**
 * A problem with gr.nat's licence control files (the count of created and deleted returns); the
 * nested kinds tell what went wrong.
 */
public class LicenseException extends Exception {

	/** Text keys of the licence messages of the client import (taxform/ImportPreCheck). */
	public static final String PRODUCT_NAME_MULTI_USER = "_LizenzFehltMehrplatz";
	public static final String PRODUCT_NAME_SINGLE_USER = "_LizenzFehltEinzelplatz";
	public static final String PRODUCT_NAME_LOCKED = "_LizenzGesperrt";
	public static final String PRODUCT_NAME_EXPIRED = "_LizenzKontrolleAbgebrochen";
	public static final String PRODUCT_NAME_INVALID = "_LizenzUngueltig";

	/**
	 * Base of every kind below, so a single catch of LicenseException covers all control-file
	 * problems.
	 */
	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The control file is locked twice by this program (overlapping lock). */
	public static class OverlapException extends InvalidLicenseException {
		public OverlapException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A stream on a control file could not be opened. */
	public static class StreamException extends ExpiredLicenseException {
		public StreamException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The control file is locked by another user or program. */
	public static class LockedException extends LockException {
		public LockedException(String message) {
			super(message);
		}

		public LockedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A control file could not be read or written. */
	public static class AccessException extends UnreadableLicenseException {
		public AccessException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A control file is missing. */
	public static class MissingFileException extends MissingLicenseException {
		public MissingFileException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A control file's content is damaged. */
	public static class CorruptException extends CorruptLicenseException {
		public CorruptException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	// The kinds under the names the client import catches them by (each is the common kind of the
	// control-file problems below it).

	/** A licence control file is missing (MissingFileException). */
	public static class MissingLicenseException extends LicenseException {
		public MissingLicenseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A licence control file is locked (LockedException). */
	public static class LockException extends LicenseException {
		public LockException(String message) {
			super(message);
		}

		public LockException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The licence control cannot go on (a stream on a control file failed: StreamException). */
	public static class ExpiredLicenseException extends LicenseException {
		public ExpiredLicenseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The licence control is in a wrong state (a control file locked twice: OverlapException). */
	public static class InvalidLicenseException extends LicenseException {
		public InvalidLicenseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A licence control file cannot be read or written (AccessException). */
	public static class UnreadableLicenseException extends LicenseException {
		public UnreadableLicenseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** A licence control file's content is damaged (CorruptException). */
	public static class CorruptLicenseException extends LicenseException {
		public CorruptLicenseException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
