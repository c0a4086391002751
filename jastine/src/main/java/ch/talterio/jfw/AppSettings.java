package ch.talterio.jfw;

/**
 * Another name of the program settings: the same store as {@link Settings}.
 */
public class AppSettings extends Settings {

	private static AppSettings instance;

	protected AppSettings() {
	}

	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * Same object as getInstance().
	 */
	public static AppSettings instance() {
		return getInstance();
	}
}
