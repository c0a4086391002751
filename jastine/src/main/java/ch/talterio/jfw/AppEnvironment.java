package ch.talterio.jfw;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * The running program's environment as the options dialogs see it: the locale, the directory of
 * the log file (the program's data directory) and the log4j configuration from the settings.
 */
public class AppEnvironment {

	private static final AppEnvironment instance = new AppEnvironment();

	public static AppEnvironment getInstance() {
		return instance;
	}

	public Locale getLocale() {
		return Settings.getInstance().getLocale();
	}

	/** The directory the log file is written to. */
	public File getLogDirectory() {
		// The properties directory when it is set, else the settings base directory, which also
		// applies before start.
		if (JfwApplication.thisApp != null && JfwApplication.thisApp.getPropertiesDirectory() != null) {
			return new File(JfwApplication.thisApp.getPropertiesDirectory());
		}
		return new File(ch.talterio.jfw.util.StringUtils.getSettingsBaseDir());
	}

	/** The log4j.* values of the settings (defaults and user values). */
	public Properties getLogConfiguration() {
		Settings all = Settings.getInstance();
		// A new object on each call, so changing it does not touch the settings.
		Properties log4j = new Properties();
		for (Iterator it = all.getKeys().iterator(); it.hasNext();) {
			String key = (String) it.next();
			// Only keys with the log4j. prefix are copied.
			if (key.startsWith("log4j.")) {
				log4j.setProperty(key, all.getProperty(key));
			}
		}
		return log4j;
	}
}
