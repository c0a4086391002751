package ch.talterio.jfw.license;

/**
 * Holds the licence the program runs under; its values are read through this holder.
 */
public final class LicenseProperties {

	private static final LicenseProperties INSTANCE = new LicenseProperties();

	private LicenseInfo license;

	private LicenseProperties() {
	}

	public static LicenseProperties getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized, so a licence set on one thread is seen by readers on others.
	 */
	public synchronized void setLicense(LicenseInfo license) {
		this.license = license;
	}

	public synchronized LicenseInfo getLicense() {
		return license;
	}

	public String getValue(String key) {
		// Throws NullPointerException while no licence is set; the same holds for getProperty.
		return getLicense().getValue(key);
	}

	public String getProperty(String key) {
		return getLicense().getProperty(key);
	}
}
