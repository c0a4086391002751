package ch.talterio.jfw;

/**
 * Another name of the program settings: the same store as {@link Settings}.
 */
public class Configuration extends Settings {

	private static Configuration instance;

	protected Configuration() {
	}

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	/** Makes the settings ready for use: loads them when no settings file has been read yet. */
	public void initialize() {
		// A null file means no settings file has been read yet. A store that is already loaded is
		// left as it is.
		if (getFile() == null) {
			load();
		}
	}

	/**
	 * Same object as getInstance().
	 */
	public static Configuration instance() {
		return getInstance();
	}
}
