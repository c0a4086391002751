/*
 * Set of license properties whose constructor fills every key with its default value. getInstance
 * keeps one shared license for the program, taken from a license file when one is found.
 * LicenseFile extends this class, so the implicit super constructor gives each file-based license
 * the same defaults to fall back on.
 */
package ch.talterio.jastine.pub.gr.jur.license;

import ch.talterio.jfw.data.PropertySet;

import java.io.File;

/**
 * Die Lizensinformationen. Sollten diese nicht über die Lizenz Datei organisiert
 * und damit auch inital nicht vorhanden sein, werden die Defaultvalues
 * herangezogen. Siehe dazu LicenseFile.   
 * 
 */

public class LicenseInfo extends PropertySet {
	public static final String	CONTEXT_KEY					= "Context";
	public static final String	LICENSOR_KEY				= "Licensor";
	public static final String	LICENSOR_NO_KEY				= "LicensorNo";
	public static final String	LICENSEE_KEY				= "Licensee";
	public static final String	LICENSEE_NO_KEY				= "LicenseeNo";
	public static final String	USERS_KEY					= "Users";
	public static final String	FILES_KEY					= "Files";
	public static final String	COMMUNITY_KEY				= "Community";
	public static final String	EXPIRATION_KEY				= "Expiration";

	// defaults
	public static final String	DEFAULT_LICENSOR			= "Sample Authority";
	public static final String	DEFAULT_LICENSOR_NO			= "10";
	public static final String	DEFAULT_LICENSEE			= "Standard";
	public static final String	DEFAULT_LICENSEE_NO			= "0";
	public static final String	DEFAULT_CONTEXT				= "SofTaxGR2021JP";
	public static final String	DEFAULT_USERS				= "1";
	public static final String	DEFAULT_FILES				= "5";
	public static final String	DEFAULT_COMMUNITY			= "false";
	public static final String	DEFAULT_EXPIRATION			= "never";

	private static LicenseInfo instance = null;

	/**
	 * The licence of the running program: the first licence file (*.lic) of the program directory,
	 * else the defaults.
	 */
	public static synchronized LicenseInfo getInstance() {
		if (instance == null) {
			// Takes the first ".lic" entry of the working directory in the order listFiles
			// returns, which the platform does not fix. A null listing, for example from an
			// unreadable directory, leaves only the defaults.
			File[] files = new File(System.getProperty("user.dir")).listFiles();
			// Checking instance == null in the loop condition stops the scan at the first match.
			for (int i = 0; files != null && i < files.length && instance == null; i++) {
				if (files[i].getName().endsWith(".lic")) {
					instance = new LicenseFile(files[i]);
				}
			}
			// Reached only when no matching file was found; a file-based license is kept even when
			// its isValid is false.
			if (instance == null) {
				instance = new LicenseInfo();
			}
		}
		return instance;
	}

	public LicenseInfo() {
		put(LICENSOR_KEY, DEFAULT_LICENSOR);
		put(LICENSOR_NO_KEY, DEFAULT_LICENSOR_NO);
		put(LICENSEE_KEY, DEFAULT_LICENSEE);
		put(LICENSEE_NO_KEY, DEFAULT_LICENSEE_NO);
		put(CONTEXT_KEY, DEFAULT_CONTEXT);
		put(USERS_KEY, DEFAULT_USERS);
		put(FILES_KEY, DEFAULT_FILES);
		put(COMMUNITY_KEY, DEFAULT_COMMUNITY);
		put(EXPIRATION_KEY, DEFAULT_EXPIRATION);
	}
}
