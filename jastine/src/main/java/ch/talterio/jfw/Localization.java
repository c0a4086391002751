package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Localization extends ResourceManager {

	private static Localization instance;

	protected Localization() {
	}

	/**
	 * Created once on first call; instance() and current() hand out this same object.
	 */
	public static synchronized Localization getInstance() {
		if (instance == null) {
			instance = new Localization();
		}
		return instance;
	}

	public static Localization instance() {
		return getInstance();
	}

	public static Localization current() {
		return getInstance();
	}
}
