package ch.talterio.jfw.license;

/**
 * The values of a licence (Licensee, LicenseeNo, Users, Files, Context, Expiration ...).
 * {@link #getInstance()} is the licence the program runs under, as set in
 * {@link LicenseProperties#setLicense(LicenseInfo)}.
 */
public interface LicenseInfo {

	/** The licence value of the key, or null. */
	String getProperty(String key);

	/** The licence value of the key, or null. */
	default String getValue(String key) {
		// getValue and get are other names for getProperty.
		return getProperty(key);
	}

	/** The licence value of the key, or null. */
	default String get(String key) {
		return getProperty(key);
	}

	static LicenseInfo getInstance() {
		// Null until a licence has been set in LicenseProperties.
		return LicenseProperties.getInstance().getLicense();
	}
}
