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
		// The shared Settings store, so changes show wherever Settings is read.
		return Settings.getInstance();
	}

	/** The locale of the program texts. */
	public Locale getLocale() {
		// The locale of the loaded texts, taken from ResourceManager.
		return ResourceManager.getInstance().getLocale();
	}

	// ------------------------------------------------------------------ part 003

	/** The context (part 003 reads it as a constant). */
	public static final AppContext INSTANCE = new AppContext();

	/** The context as the window manager (part 003: {@code windowManager.getMainFrame()}). */
	public static final AppContext windowManager = INSTANCE;

	/** The settings (same store as {@link #getSettings()}). */
	public Settings getProperties() {
		return getSettings();
	}

	/** The program's main window (a frame), or null before it exists. */
	public java.awt.Frame getMainFrame() {
		// Null before the application exists, or when its main window is not a Frame.
		return JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getFrame();
	}

	public String getAppName() {
		// Null before the application exists.
		return JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getAppName();
	}

	public ResourceLoader getResourceLoader() {
		return ResourceLoader.getInstance();
	}

	/** Whether the program was started in the mode (command-line option, e.g. "develop"). */
	public boolean isModeEnabled(String mode) {
		// False before the application exists. Modes are command-line options, with or without
		// leading dashes.
		return JfwApplication.thisApp != null && JfwApplication.thisApp.isMode(mode);
	}

	public static boolean isMac() {
		return JfwApplication.isMac();
	}

	/** The shipped default settings (part 003: getDefaultProperties().getProperty(key)). */
	public java.util.Properties getDefaultProperties() {
		return Settings.getInstance().getDefaults();
	}

	/** Part 003: whether the PDF export of printouts is switched off (setting pdf.export.disabled). */
	public static boolean isPdfExportDisabled() {
		// Read from UserSettings, not from Settings.
		return UserSettings.getInstance().getBoolean("pdf.export.disabled");
	}
}
