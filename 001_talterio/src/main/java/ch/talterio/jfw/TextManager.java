package ch.talterio.jfw;

/**
 * gr.nat's name of the program texts: the same store as {@link ResourceManager}.
 */
public class TextManager extends ResourceManager {

	private static TextManager instance;

	protected TextManager() {
	}

	/**
	 * This is an instance of its own; its texts come from the ResourceManager store.
	 */
	public static synchronized TextManager getInstance() {
		if (instance == null) {
			instance = new TextManager();
		}
		return instance;
	}
}
