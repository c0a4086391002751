package ch.talterio.jfw;

/**
 * Another name of the program texts (gr.nat's master-data dialog): the same store as {@link ResourceManager}.
 */
public class LanguageManager extends ResourceManager {

	private static LanguageManager instance;

	protected LanguageManager() {
	}

	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	/** The long text (description) of the key in the current language. */
	public String getLongText(String key) {
		// Uses the locale current at the call, so a language switch applies from the next call on.
		return getDescription(key, getLocale());
	}
}
