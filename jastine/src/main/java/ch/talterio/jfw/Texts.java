package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Texts extends ResourceManager {

	private static Texts instance;

	protected Texts() {
	}

	/**
	 * Made on the first call; synchronized so concurrent first calls get one instance.
	 */
	public static synchronized Texts getInstance() {
		if (instance == null) {
			instance = new Texts();
		}
		return instance;
	}

	public static Texts instance() {
		return getInstance();
	}

	/**
	 * Shorter name for getString; the key is passed on unchanged.
	 */
	public String get(String key) {
		return getString(key);
	}
}
