package ch.talterio.jastine.core;

/**
 * The program's watch over its licence (count of returns, expiry, password): what the programs
 * ask of it, the problems it reports and the message keys of those problems.
 */
public interface LicenseMonitoring {

	/**
	 * These are message keys, not texts; each constant names the problem reported under it, and
	 * the value is what gets looked up.
	 */
	String MSG_DEMO_EXPIRED = "_LizenzDemoAbgelaufen";
	String MSG_LICENSE_EXPIRED = "_LizenzAbgelaufen";
	String MSG_PASSWORD_MISSING = "_LizenzPasswortFehlt";
	String MSG_FINGERPRINT_MISSING = "_LizenzFingerprintFehlt";
	String MSG_PASSWORD_INVALID = "_LizenzPasswortUngueltig";

	/** True if a real licence is active (not the standard edition). */
	boolean isLicensed();

	/** The licence (or demo) has expired. */
	class ExpiredException extends Exception {
		/**
		 * All six exceptions are checked and carry only a message, no cause, so callers must catch
		 * or declare each one they can get.
		 */
		public ExpiredException(String message) {
			super(message);
		}
	}

	/** The licence expires soon. */
	class ExpiryNearException extends Exception {
		public ExpiryNearException(String message) {
			super(message);
		}
	}

	/** The licence password is missing. */
	class PasswordMissingException extends Exception {
		public PasswordMissingException(String message) {
			super(message);
		}
	}

	/** The licence password is not valid. */
	class PasswordInvalidException extends Exception {
		public PasswordInvalidException(String message) {
			super(message);
		}
	}

	/** The machine's fingerprint for the licence is missing. */
	class FingerprintMissingException extends Exception {
		public FingerprintMissingException(String message) {
			super(message);
		}
	}

	/** The program's licence data is missing. */
	class ApplicationDataMissingException extends Exception {
		public ApplicationDataMissingException(String message) {
			super(message);
		}
	}
}
