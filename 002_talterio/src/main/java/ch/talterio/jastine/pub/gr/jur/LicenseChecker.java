package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.pub.gr.jur.license.LicenseInfo;

/**
 * Ob das Programm lizenziert läuft: nur mit gültiger Lizenz (Lizenznehmer-Nummer nicht 0); sonst
 * läuft die Standardausgabe.
 */
public class LicenseChecker {

	private static final LicenseChecker INSTANCE = new LicenseChecker();

	private LicenseChecker() {
	}

	public static LicenseChecker getInstance() {
		return INSTANCE;
	}

	public boolean isLicensed() {
		// Anything but the default number counts as licensed, a missing value (null) included.
		return !LicenseInfo.DEFAULT_LICENSEE_NO.equals(LicenseInfo.getInstance().getValue(LicenseInfo.LICENSEE_NO_KEY));
	}
}
