package ch.talterio.jfw;

/**
 * The user preferences as gr.nat's information dialogs name them: the same store as {@link Settings}.
 */
public class SettingsManager extends Settings {

	private static SettingsManager instance;

	protected SettingsManager() {
	}

	/**
	 * This is an instance of its own; the class note says it shares Settings' store.
	 */
	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}
}
