package ch.talterio.jfw;

/**
 * The platform and run mode of the running application (another name of {@link JfwApplication}).
 */
public final class Environment {

	private Environment() {
	}

	private static final Environment INSTANCE = new Environment();

	/** Part 003: the running application (its name key). */
	public static final Environment APP = INSTANCE;

	/** Part 003: the resource key of the program's name. */
	public String getNameKey() {
		// This is a resource key, not the name itself. Look it up in the program texts.
		return "_ProgramName";
	}

	public static Environment getInstance() {
		return INSTANCE;
	}

	/** The program's directory of user data (its settings and resources), or null before start. */
	public java.io.File getUserDataDirectory() {
		// Null before the application exists. The directory is the application's properties
		// directory.
		return JfwApplication.thisApp == null ? null : new java.io.File(JfwApplication.thisApp.getAppDir());
	}

	/** The text of the key with its {0}-arguments filled in. */
	public String getMessage(String key, Object[] args) {
		return ResourceManager.getInstance().getMessage(key, args);
	}

	public static boolean isMac() {
		return JfwApplication.isMac();
	}

	public static boolean isMacOs() {
		return JfwApplication.isMac();
	}

	/** 1 for the interactive program, 0 for a batch run (see {@link JfwApplication#getRunMode()}). */
	public static int getRunMode() {
		// 0 before the application exists, the same as for a batch run.
		return JfwApplication.thisApp == null ? 0 : JfwApplication.thisApp.getRunMode();
	}

	/** The running application's windows. */
	public static final class AppContext {

		private AppContext() {
		}

		public static javax.swing.JFrame getMainFrame() {
			// Delegates to ch.talterio.jfw.app.AppContext, which is a different class from
			// ch.talterio.jfw.AppContext.
			return ch.talterio.jfw.app.AppContext.getMainFrame();
		}
	}
}
