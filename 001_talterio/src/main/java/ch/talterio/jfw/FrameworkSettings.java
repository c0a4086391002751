package ch.talterio.jfw;

/**
 * The framework's settings as gr.nat's options dialog names them: the same store as {@link Settings}.
 */
public class FrameworkSettings extends Settings {

	private static FrameworkSettings instance;

	protected FrameworkSettings() {
	}

	/**
	 * This is an instance of its own, not Settings.getInstance(); the class note says both use one
	 * store.
	 */
	public static synchronized FrameworkSettings getInstance() {
		if (instance == null) {
			instance = new FrameworkSettings();
		}
		return instance;
	}
}
