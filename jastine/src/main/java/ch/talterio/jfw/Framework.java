package ch.talterio.jfw;

import java.awt.Window;
import java.io.File;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * The running application under the name parts 003, 009 and 010 use: {@link JfwApplication}
 * with the static {@link #instance} those callers read, a launcher start and a prerequisites check.
 */
public class Framework extends JfwApplication {

	public static final Locale DEFAULT_LOCALE = JfwApplication.LOCALE_DE;
	public static final Locale ALTERNATE_LOCALE = JfwApplication.LOCALE_FR;

	/** The running framework; cleared by {@link #shutdown()}. */
	public static Framework instance = null;

	private Object openFileAction;

	public Framework(String[] args, Class mainClass, String appName, Locale[] locales, String propertiesDirectory,
			Object hooks, Object configuration, Window splash, boolean exitOnError) {
		super(args, mainClass, appName, locales, propertiesDirectory, hooks, configuration, splash, exitOnError);
		// Always set to the newest framework, while thisApp keeps the first application
		// constructed.
		instance = this;
	}

	public Framework(String[] args, Class mainClass, String appName, String propertiesDirectory, Object hooks,
			String configuration, Window splash, boolean exitOnError, boolean headless) {
		super(args, mainClass, appName, propertiesDirectory, hooks, configuration, splash, exitOnError, headless);
		instance = this;
	}

	public static Framework getInstance() {
		return instance;
	}

	/** The program settings (part 003: Framework.get().getSettings()). */
	public Settings getSettings() {
		return Settings.getInstance();
	}

	/** The running framework (part 003's short name of {@link #getInstance()}). */
	public static Framework get() {
		return instance;
	}

	public boolean hasArgument(String name) {
		return hasOption(name);
	}

	public void setApplicationName(String name) {
		setProgramName(name);
	}

	/** Name of the settings file (without extension) in the data directory. */
	public String getConfigName() {
		return getPropertiesName();
	}

	/** The class whose resources (guidelines, manuals) the program ships. */
	public Class getResourceAnchor() {
		return getResourceClass();
	}

	public String getLogFileName() {
		// No separator is added, so the directory must end with one: "/data/" and "tax" give
		// "/data/tax.log".
		return getPropertiesDirectory() + getPropertiesName() + ".log";
	}

	public boolean isShuttingDown() {
		return isClosing();
	}

	private Object aboutAction;
	private Object quitAction;

	@Override
	public void setAboutAction(Object action) {
		super.setAboutAction(action);
		// Kept here as well, because the superclass has no getter for the about and quit actions.
		this.aboutAction = action;
	}

	public Object getAboutAction() {
		return aboutAction;
	}

	@Override
	public void setQuitAction(Object action) {
		super.setQuitAction(action);
		this.quitAction = action;
	}

	public Object getQuitAction() {
		return quitAction;
	}

	public void setOpenFileAction(Object action) {
		this.openFileAction = action;
	}

	public Object getOpenFileAction() {
		return openFileAction;
	}

	public void initialize() {
		// The framework starts first; the tax part is then initialized on top of it.
		start();
		// the tax part of the framework: TaxManager, the common resources and defaults
		ch.talterio.jastine.pub.JstPubLifecycle.initialize();
	}

	/** Started directly: closes a splash after the given delay. */
	public void startWithoutLauncher(int splashDelay) {
		start();
		// The splash closes after the larger of this delay and any delay given to setSplashDelay.
		initSplashScreen(splashDelay);
	}

	/** Started by the launcher, whose splash window and progress bar were set before. */
	public void startWithLauncher(int splashDelay) {
		start();
		initSplashScreen(splashDelay);
	}

	/**
	 * The data directory must exist or be creatable and writable. Otherwise the reason is shown
	 * (when asked to) and false is returned.
	 */
	public boolean checkPrerequisites(boolean showMessage) {
		String dir = getPropertiesDirectory();
		// With no data directory configured, there is nothing to check.
		if (dir == null) {
			return true;
		}
		File d = new File(dir);
		// mkdirs also creates missing parent directories. A directory that exists but is not
		// writable fails.
		if ((d.isDirectory() || d.mkdirs()) && d.canWrite()) {
			return true;
		}
		// Headless runs get no dialog, only the false result.
		if (showMessage && !isHeadless()) {
			// The message shown is the directory path itself.
			JOptionPane.showMessageDialog(getMainWindow(), dir, getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/** Stops the framework without ending the process, so a batch run can start it again. */
	public void shutdown() {
		stop();
		// The statics are cleared only if they still point here, so a framework started later
		// stays registered.
		if (instance == this) {
			instance = null;
		}
		if (thisApp == this) {
			thisApp = null;
		}
	}
}
