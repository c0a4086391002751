package ch.talterio.jfw.info;

/** The running program's name (part 003's attachment dialog: message titles), as {@link ch.talterio.jfw.app.AppInfo}. */
public final class AppInfo {

	/**
	 * Only static access; never instantiated.
	 */
	private AppInfo() {
	}

	/**
	 * Asks on each call; nothing is cached here.
	 */
	public static String getApplicationName() {
		return ch.talterio.jfw.app.AppInfo.getName();
	}
}
