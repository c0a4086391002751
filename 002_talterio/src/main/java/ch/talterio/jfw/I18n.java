package ch.talterio.jfw;

/**
 * Another name of the program texts (program 002's upload pages): the same store as
 * {@link ResourceManager}.
 */
public class I18n extends ResourceManager {

	private static I18n instance;

	protected I18n() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized I18n getInstance() {
		if (instance == null) {
			instance = new I18n();
		}
		return instance;
	}
}
