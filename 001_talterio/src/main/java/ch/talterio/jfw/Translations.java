package ch.talterio.jfw;

/**
 * Another name of the program texts (gr.nat's master-data dialog): the same store as {@link ResourceManager}.
 */
public class Translations extends ResourceManager {

	private static Translations instance;

	protected Translations() {
	}

	/**
	 * This is an instance of its own; the class note says it shares ResourceManager's store.
	 */
	public static synchronized Translations getInstance() {
		if (instance == null) {
			instance = new Translations();
		}
		return instance;
	}
}
