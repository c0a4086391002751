package ch.talterio.jfw.app;

import ch.talterio.jfw.JfwApplication;

/** The running program's name (part 003's renewal wizard: message titles). */
public final class AppInfo {

	private AppInfo() {
	}

	public static String getName() {
		// Before the application is set, the name is "".
		return JfwApplication.thisApp == null ? "" : JfwApplication.thisApp.getProgramName();
	}
}
