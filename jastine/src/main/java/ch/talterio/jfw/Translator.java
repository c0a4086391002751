package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Translator extends ResourceManager {

	private static Translator instance;

	protected Translator() {
	}

	public static synchronized Translator getInstance() {
		if (instance == null) {
			instance = new Translator();
		}
		return instance;
	}

	public static Translator instance() {
		return getInstance();
	}

	/**
	 * instance() and current() both return the same lazily made, synchronized object.
	 */
	public static Translator current() {
		return getInstance();
	}
}
