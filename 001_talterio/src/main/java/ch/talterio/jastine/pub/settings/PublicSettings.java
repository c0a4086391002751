package ch.talterio.jastine.pub.settings;

import ch.talterio.jfw.Settings;

/**
 * Settings of the public (program) layer: paths and file types the framework's persistence reads
 * (e.g. "_SaveDir", "jastine.pub.filetyp"), and the keys of the user preferences the program
 * offers. The keys are those of the framework's public defaults.
 */
public final class PublicSettings {

	/** Show the list of recently used files in the file menu. */
	public static final String SHOW_RECENT_FILES = "lastusedliste.show";
	/** Autosave interval in minutes. */
	public static final String AUTOSAVE_INTERVAL = "autosaver.interval";
	/** Show the news (guidelines) when the program starts. */
	public static final String SHOW_NEWS = "neuerungsdlg.start.show";
	/** Offer files of the previous period in the open dialog and take them over (the framework's key). */
	public static final String USE_PREVIOUS_YEAR_FILE_TYPE = ch.talterio.jastine.pub.defaults.PubDefaultProperties.TEST_OPEN_PREVIOUS_YEAR;

	/**
	 * Created on first use. The synchronized getter keeps two threads from making two instances.
	 */
	private static PublicSettings instance;

	private PublicSettings() {
	}

	public static synchronized PublicSettings getInstance() {
		if (instance == null) {
			instance = new PublicSettings();
		}
		return instance;
	}

	/**
	 * The value is written straight into the framework's Settings store; this object holds no
	 * values of its own.
	 */
	public void set(String key, String value) {
		Settings.getInstance().setValue(key, value);
	}
}
