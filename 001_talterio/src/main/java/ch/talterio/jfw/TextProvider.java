package ch.talterio.jfw;

/**
 * Another name of the program texts (gr.nat's master-data dialog): the same store as {@link ResourceManager}.
 */
public class TextProvider extends ResourceManager {

	private static TextProvider instance;

	protected TextProvider() {
	}

	/**
	 * This is an instance of its own; the class note says it shares ResourceManager's store.
	 */
	public static synchronized TextProvider getInstance() {
		if (instance == null) {
			instance = new TextProvider();
		}
		return instance;
	}
}
