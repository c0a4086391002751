package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.core.LicenseMonitoring;
import ch.talterio.jastine.pub.gr.jur.license.LicenseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The licence limits of program 002 as the import of several clients reads them (over
 * {@link LicenseInfo}: without a verified licence file the standard edition's defaults apply).
 */
public final class Licensing {

	/** Resource key of the message "more than {0} returns". */
	public static final String TOO_MANY_DOCUMENTS_KEY = "_PeruebError.zuVieleDokumente";

	private Licensing() {
	}

	public static License getLicense() {
		// A new object on each call, wrapping whatever LicenseInfo.getInstance returns at that
		// moment.
		return new License(LicenseInfo.getInstance());
	}

	/** The licence of the running program. */
	public static class License implements LicenseMonitoring {
		private final LicenseInfo info;

		License(LicenseInfo info) {
			this.info = info;
		}

		/** Whether a verified licence is active (not the standard edition). */
		public boolean isLicensed() {
			return LicenseChecker.getInstance().isLicensed();
		}

		/** A licence without licensee (the standard edition). */
		public boolean isDemo() {
			return !LicenseChecker.getInstance().isLicensed();
		}

		/**
		 * The number of returns the licence allows (-1: no limit); an expired licence throws.
		 */
		public int getMaxDocuments() throws LicenseMonitoring.ExpiredException, LicenseMonitoring.ExpiryNearException,
				LicenseMonitoring.PasswordMissingException, LicenseMonitoring.PasswordInvalidException,
				LicenseMonitoring.FingerprintMissingException, LicenseMonitoring.ApplicationDataMissingException {
			// Of the declared exceptions, only ExpiredException is raised here.
			String expiration = info.getValue(LicenseInfo.EXPIRATION_KEY);
			// No date, a blank one or the default value means no expiry check.
			if (expiration != null && expiration.trim().length() > 0 && !LicenseInfo.DEFAULT_EXPIRATION.equals(expiration.trim())) {
				try {
					SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
					// Strict parsing: an impossible day or month fails, and so counts as expired,
					// instead of rolling into the next month.
					f.setLenient(false);
					// The date parses to midnight at its start, so the licence counts as expired
					// from the first moment of the expiry day itself.
					if (f.parse(expiration.trim()).before(new Date())) {
						throw new LicenseMonitoring.ExpiredException(LicenseMonitoring.MSG_LICENSE_EXPIRED);
					}
				} catch (ParseException e) {
					// A date that cannot be read is treated as expired.
					throw new LicenseMonitoring.ExpiredException(LicenseMonitoring.MSG_LICENSE_EXPIRED);
				}
			}
			String files = info.getValue(LicenseInfo.FILES_KEY);
			try {
				// A missing or non-numeric file count falls back to the default.
				return Integer.parseInt(files == null ? LicenseInfo.DEFAULT_FILES : files.trim());
			} catch (NumberFormatException e) {
				return Integer.parseInt(LicenseInfo.DEFAULT_FILES);
			}
		}
	}
}
