package ch.talterio.jfw;

/** Start of the framework for a program without its desktop start: loads the settings. */
public final class Bootstrap {

	private Bootstrap() {
	}

	public static void init() {
		// Only the settings are loaded; nothing else of the framework is started.
		Settings.load();
	}
}
