package ch.talterio.jfw;

/**
 * Another name of the program texts: the same store as {@link ResourceManager}.
 */
public class TextResources extends ResourceManager {

	private static TextResources instance;

	protected TextResources() {
	}

	/**
	 * Made on the first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized TextResources getInstance() {
		if (instance == null) {
			instance = new TextResources();
		}
		return instance;
	}
}
