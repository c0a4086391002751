package ch.talterio.jfw;

/**
 * Another name of the program settings: the same store as {@link Settings}.
 */
public class UserSettings extends Settings {

	private static UserSettings instance;

	protected UserSettings() {
	}

	/**
	 * Made on the first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized UserSettings getInstance() {
		if (instance == null) {
			instance = new UserSettings();
		}
		return instance;
	}

	public static UserSettings instance() {
		return getInstance();
	}
}
