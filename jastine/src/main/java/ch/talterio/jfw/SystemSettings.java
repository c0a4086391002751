package ch.talterio.jfw;

/**
 * Another name of the program settings: the same store as {@link Settings}.
 */
public class SystemSettings extends Settings {

	private static SystemSettings instance;

	protected SystemSettings() {
	}

	/**
	 * Made on the first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized SystemSettings getInstance() {
		if (instance == null) {
			instance = new SystemSettings();
		}
		return instance;
	}

	public static SystemSettings instance() {
		return getInstance();
	}
}
