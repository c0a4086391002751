package ch.talterio.jfw;

import java.util.Locale;

/**
 * The framework's view of the running program: its settings and current locale (used by the
 * update check in part 022; part 003 reaches more of the program through it).
 */
public class AppContext {

	private static AppContext instance;

	protected AppContext() {
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/** The user settings. */
	public Settings getSettings() {
		return Settings.getInstance();
	}

	/** The locale of the program texts. */
	public Locale getLocale() {
		return ResourceManager.getInstance().getLocale();
	}
}
