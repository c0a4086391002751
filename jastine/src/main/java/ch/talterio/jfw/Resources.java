package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Resources extends ResourceManager {

	/**
	 * This is an instance of its own, but the locale and the bundle list are static, so every name
	 * reads the same texts.
	 */
	private static Resources instance;

	protected Resources() {
	}

	public static synchronized Resources getInstance() {
		if (instance == null) {
			instance = new Resources();
		}
		return instance;
	}

	public static Resources instance() {
		return getInstance();
	}

	public static Resources current() {
		return getInstance();
	}
}
