package ch.talterio.jfw;

/** gr.nat's name of the user's settings (the program's {@link Settings}). */
public final class UserProperties {

	private UserProperties() {
	}

	/**
	 * Hands out Settings' own instance; no object of this class ever exists.
	 */
	public static Settings getInstance() {
		return Settings.getInstance();
	}
}
