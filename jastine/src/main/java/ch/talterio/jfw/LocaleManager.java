package ch.talterio.jfw;

/**
 * Another name of the program's texts and locale {@link ResourceManager} (parts 003, 005), with
 * the language of the current locale.
 */
public class LocaleManager extends ResourceManager {

	private static LocaleManager instance;

	protected LocaleManager() {
	}

	/**
	 * Created on first call only; synchronized so threads that call first at the same moment still
	 * share one instance.
	 */
	public static synchronized LocaleManager getInstance() {
		if (instance == null) {
			instance = new LocaleManager();
		}
		return instance;
	}

	/** The language code of the current locale (e.g. "de"). */
	public String getLanguage() {
		return getLocale().getLanguage();
	}
}
