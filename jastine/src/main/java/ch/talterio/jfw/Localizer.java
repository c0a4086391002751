package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class Localizer extends ResourceManager {

	private static Localizer instance;

	protected Localizer() {
	}

	/**
	 * Created on first call only; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized Localizer getInstance() {
		if (instance == null) {
			instance = new Localizer();
		}
		return instance;
	}

	public static Localizer instance() {
		return getInstance();
	}
}
