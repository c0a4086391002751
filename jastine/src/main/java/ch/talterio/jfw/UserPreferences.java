package ch.talterio.jfw;

/**
 * The user's preferences (show news, recent files, autosave interval, PDF viewer ...) under the
 * name the gr programs call them by: the same store as {@link Settings}.
 */
public class UserPreferences extends UserSettings {

	private static UserPreferences instance;

	protected UserPreferences() {
	}

	/**
	 * Hides UserSettings.getInstance; this class keeps its own lazily made object.
	 */
	public static synchronized UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}
}
