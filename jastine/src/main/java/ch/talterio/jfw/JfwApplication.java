/*
 * Holds the state of one running program: its names and title, the command-line options parsed
 * once at construction, its locales, the version data from the config file, the main and splash
 * windows and a priority-ordered list of terminables. The first instance built becomes the static
 * thisApp, which the static helpers read. start only marks the program as started; stop runs the
 * terminables, highest priority first, and then saves the settings, and shutdown adds System.exit.
 * The static platform and setting queries read os.name, the screen or Settings anew on each call.
 */
package ch.talterio.jfw;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The running application: name, main class, command-line options, locales, the main window and
 * the shutdown of registered terminables. The first constructed instance is {@link #thisApp}.
 */
public class JfwApplication {

	private static final Logger log = Logger.getLogger("jfw.JfwApplication");

	/** Primary locale of the programs (German, Switzerland). */
	public static final Locale PRIMARY_LOCALE = new Locale("de", "CH");
	/** Secondary locale of the programs (Italian, Switzerland). */
	public static final Locale SECONDARY_LOCALE = new Locale("it", "CH");
	public static final Locale LOCALE_DE = PRIMARY_LOCALE;
	public static final Locale LOCALE_IT = SECONDARY_LOCALE;
	public static final Locale LOCALE_FR = new Locale("fr", "CH");

	/** The running application. */
	public static JfwApplication thisApp = null;

	/**
	 * Never null: a null array from the caller becomes an empty one.
	 */
	private final String[] args;
	/**
	 * Maps option name to value. A flag without '=' maps to null, so presence must be tested with
	 * containsKey (hasOption), not by looking at the value.
	 */
	private final Map options = new HashMap();
	private final Class mainClass;
	private String appName;
	private String programName;
	private String title;
	private Locale[] locales;
	private String propertiesDirectory;
	private Object hooks;
	private Object configuration;
	private final boolean headless;
	private Window mainWindow;
	private JWindow splashScreen;
	private Window splashWindow;
	private JProgressBar progressBar;
	private int splashDelay;
	private String version = "";
	private String buildNr = "";
	private String productRelease = "";
	private Object aboutAction;
	private Object quitAction;
	private boolean busy;
	private boolean closing;
	private boolean started;
	/**
	 * terminables and priorities are parallel lists kept sorted by descending priority; both
	 * change together under the terminables lock.
	 */
	private final List terminables = new ArrayList();
	private final List priorities = new ArrayList();
	private String dataDirectory;

	/**
	 * Framework with locales (programs 001, 002).
	 */
	public JfwApplication(String[] args, Class mainClass, String appName, Locale[] locales, String propertiesDirectory,
			Object hooks, Object configuration, Window splash, boolean exitOnError) {
		// Windowed form: headless is false and the given locales are used, with null falling back
		// to the two defaults.
		this(false, args, mainClass, appName, locales, propertiesDirectory, hooks, configuration, splash);
	}

	/**
	 * Framework with a properties directory (batch tools like PdfTax).
	 */
	public JfwApplication(String[] args, Class mainClass, String appName, String propertiesDirectory, Object hooks,
			String configuration, Window splash, boolean exitOnError, boolean headless) {
		// Batch form: locales are null, so the two default locales apply, and headless is taken as
		// given.
		this(headless, args, mainClass, appName, null, propertiesDirectory, hooks, configuration, splash);
	}

	private JfwApplication(boolean headless, String[] args, Class mainClass, String appName, Locale[] locales,
			String propertiesDirectory, Object hooks, Object configuration, Window splash) {
		// AWT (java.awt.Desktop) and a JavaFX web view (vs.nat's cloud sign-in) must load the same GTK: 3
		if (System.getProperty("jdk.gtk.version") == null) {
			// The value is set only when absent, so a -Djdk.gtk.version given at launch stays in
			// force.
			System.setProperty("jdk.gtk.version", "3");
		}
		this.args = args == null ? new String[0] : args;
		this.mainClass = mainClass;
		this.appName = appName;
		this.programName = appName;
		this.title = appName;
		// Null locales default to German and Italian (Switzerland), in that order.
		this.locales = locales == null ? new Locale[] { PRIMARY_LOCALE, SECONDARY_LOCALE } : locales;
		this.propertiesDirectory = propertiesDirectory;
		this.hooks = hooks;
		this.configuration = configuration;
		// Only a String names a config file. Any other configuration object is just stored, and
		// version, build and release then stay empty.
		if (configuration instanceof String) {
			// AppConfig skips a repeated load of the same file name, so a second application with
			// the same config does not read it again.
			AppConfig.instance.load((String) configuration);
			// the program's version, build and release as its config file gives them
			setVersion(AppConfig.instance.getProperty("version"));
			setBuildNr(AppConfig.instance.getProperty("build"));
			setProductRelease(AppConfig.instance.getProperty("release"));
		}
		this.splashWindow = splash;
		this.headless = headless;
		// Options are parsed only after args is set. thisApp is assigned last and only when it is
		// still null, so later instances never replace a running one.
		parseOptions();
		if (thisApp == null) {
			thisApp = this;
		}
	}

	/** Options are given as {@code name}, {@code -name}, {@code name=value} or {@code -name=value}. */
	private void parseOptions() {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null) {
				continue;
			}
			// Every leading dash is stripped, so --debug, -debug and debug are the same option; a
			// lone "-" becomes empty and is skipped.
			while (arg.startsWith("-")) {
				arg = arg.substring(1);
			}
			int eq = arg.indexOf('=');
			// eq > 0 needs a name before '=': mode=x stores mode→x and a=b=c stores a→"b=c", while
			// =x has eq 0 and is stored whole as a flag named "=x". A later duplicate overwrites
			// the earlier value.
			if (eq > 0) {
				options.put(arg.substring(0, eq), arg.substring(eq + 1));
			} else if (arg.length() > 0) {
				options.put(arg, null);
			}
		}
	}

	// ---------------------------------------------------------------- options

	public String[] getArguments() {
		return args;
	}

	public boolean hasOption(String name) {
		return options.containsKey(name);
	}

	public String getOption(String name) {
		return (String) options.get(name);
	}

	public boolean hasParameter(String name) {
		return hasOption(name);
	}

	public String getParameter(String name) {
		return getOption(name);
	}

	public boolean isOptionSet(String name) {
		return hasOption(name);
	}

	public boolean isRunMode(String name) {
		return hasOption(name);
	}

	public boolean isMode(String name) {
		return hasOption(name);
	}

	public boolean isEnabled(String name) {
		return hasOption(name);
	}

	public boolean isDebug() {
		return hasOption("debug");
	}

	public boolean isDesignMode() {
		return hasOption("design");
	}

	public boolean isReadOnlyMode() {
		return hasOption("readonly");
	}

	public boolean isHeadless() {
		// True when built headless or when AWT reports no display, so an instance from the
		// windowed constructor can still run headless.
		return headless || java.awt.GraphicsEnvironment.isHeadless();
	}

	// ---------------------------------------------------------------- names

	public Class getMainClass() {
		return mainClass;
	}

	public Class getResourceClass() {
		return mainClass;
	}

	public String getAppName() {
		return appName;
	}

	public String getApplicationName() {
		return appName;
	}

	public String getProductName() {
		return appName;
	}

	public String getModelName() {
		return appName;
	}

	public String getAppTitle() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public String getApplicationTitle() {
		return title;
	}

	public String getDescription() {
		return title;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
		// A null name changes programName but keeps the previous title.
		if (programName != null) {
			this.title = programName;
		}
	}

	/** Name of the settings/properties file (without extension): the application name. */
	public String getPropertyFileName() {
		return appName;
	}

	public String getPropertiesName() {
		return appName;
	}

	public String getPropertiesDirectory() {
		return propertiesDirectory;
	}

	public String getAppDir() {
		return propertiesDirectory;
	}

	public String getBaseDirectory() {
		return System.getProperty("user.dir");
	}

	public Properties getProperties() {
		return Settings.getInstance().getProperties();
	}

	/** The program texts. */
	public Resources getResources() {
		return Resources.getInstance();
	}

	/** 1 for the interactive program, 0 for a batch run without windows. */
	public int getRunMode() {
		return isHeadless() ? 0 : 1;
	}

	/** Short tag of the program (its application name), stored with autosaved files. */
	public String getApplicationTag() {
		return appName;
	}

	/** Option {@code validate}: barcode output is validated against its schema. */
	public boolean isValidationMode() {
		return hasOption("validate");
	}

	/**
	 * The directory for the program's own data (autosave ...): the setting
	 * {@code jfw.datadir}, else the properties directory, else {@code ~/.<application name>}.
	 */
	public String getDataDirectory() {
		// The directory is computed once and cached, so a later change of jfw.datadir is not seen.
		// Example: with no setting, no properties directory and appName "demo", it is
		// <user.home>/.demo; a null appName gives .jfw.
		if (dataDirectory == null) {
			String d = Settings.getInstance().getProperty("jfw.datadir");
			if (d == null) {
				d = propertiesDirectory;
			}
			if (d == null) {
				d = new File(System.getProperty("user.home"), "." + (appName == null ? "jfw" : appName)).getPath();
			}
			dataDirectory = d;
		}
		return dataDirectory;
	}

	public Object getConfiguration() {
		return configuration;
	}

	public Object getHooks() {
		return hooks;
	}

	public String getVersion() {
		return version;
	}

	public String getAppVersion() {
		return version;
	}

	public void setVersion(String version) {
		// Null becomes empty, so the version getters never return null; the build and release
		// setters below do the same.
		this.version = version == null ? "" : version;
	}

	public String getBuild() {
		return buildNr;
	}

	public String getAppBuild() {
		return buildNr;
	}

	public String getAppBuildSuffix() {
		return productRelease;
	}

	public String getRevision() {
		return productRelease;
	}

	public void setBuildNr(String buildNr) {
		this.buildNr = buildNr == null ? "" : buildNr;
	}

	public void setProductRelease(String productRelease) {
		this.productRelease = productRelease == null ? "" : productRelease;
	}

	public Locale[] getLocales() {
		return locales;
	}

	public Locale[] getSupportedLocales() {
		return locales;
	}

	// ---------------------------------------------------------------- windows

	public Window getMainWindow() {
		return mainWindow;
	}

	public JFrame getMainFrame() {
		// Returns null when no main window is set or when it is not a JFrame.
		return mainWindow instanceof JFrame ? (JFrame) mainWindow : null;
	}

	public Frame getFrame() {
		return mainWindow instanceof Frame ? (Frame) mainWindow : null;
	}

	public Frame getParentFrame() {
		return getFrame();
	}

	public Frame getActiveFrame() {
		// Returns the first active frame in Frame.getFrames order; without one it falls back to
		// the main window as a frame, which may be null.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isActive()) {
				return frames[i];
			}
		}
		return getFrame();
	}

	public void setMainFrame(Window window) {
		this.mainWindow = window;
	}

	public void setSplashScreen(JWindow splashScreen) {
		this.splashScreen = splashScreen;
	}

	public void setSplashWindow(Window splashWindow) {
		this.splashWindow = splashWindow;
	}

	public void setSplashDelay(int delay) {
		this.splashDelay = delay;
	}

	/** Closes the splash window after the given delay (ms). */
	public void initSplashScreen(int delay) {
		// splashScreen wins over splashWindow when both are set; with neither, nothing happens.
		final Window splash = splashScreen != null ? splashScreen : splashWindow;
		if (splash == null) {
			return;
		}
		// The larger of the argument and setSplashDelay is waited: a delay of 500 with a
		// splashDelay of 2000 waits 2000 ms.
		final int wait = Math.max(delay, splashDelay);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// close at once
				}
				// dispose is queued on the event dispatch thread, where Swing window changes
				// belong.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						splash.dispose();
					}
				});
			}
		}, "splash");
		// As a daemon thread it does not keep the JVM alive if the program ends before the delay
		// passes.
		t.setDaemon(true);
		t.start();
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setAboutAction(Object action) {
		this.aboutAction = action;
	}

	public void setQuitAction(Object action) {
		this.quitAction = action;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	// ---------------------------------------------------------------- life cycle

	public void start() {
		// Only sets the flag; startup and initialize also just call this and return true, whatever
		// show is.
		started = true;
	}

	public boolean startup(boolean show) {
		start();
		return true;
	}

	public boolean initialize(boolean show) {
		start();
		return true;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isExiting() {
		return closing;
	}

	/** Registers a part to terminate at {@link #stop()}; higher priority terminates first. */
	public void registerTerminable(Terminable terminable, int priority) {
		synchronized (terminables) {
			int i = 0;
			// Skips every entry whose priority is >= the new one, so equal priorities keep their
			// registration order. Example: priorities [5,3] plus a new 3 insert at index 2, giving
			// [5,3,3]; a new 4 would insert at index 1.
			while (i < terminables.size() && ((Integer) priorities.get(i)).intValue() >= priority) {
				i++;
			}
			terminables.add(i, terminable);
			priorities.add(i, Integer.valueOf(priority));
		}
	}

	public void unregisterTerminable(Terminable terminable) {
		synchronized (terminables) {
			// indexOf uses equals, and only the first match is removed, so a terminable registered
			// twice stays in the list once. Unknown terminables are ignored.
			int i = terminables.indexOf(terminable);
			if (i >= 0) {
				terminables.remove(i);
				priorities.remove(i);
			}
		}
	}

	/** Destructs the registered terminables and saves the settings; the process keeps running. */
	public void stop() {
		// closing is set first, so isClosing and isExiting already report true while the
		// terminables run.
		closing = true;
		List copy;
		synchronized (terminables) {
			// The list is copied and cleared under the lock, and terminate runs outside it, so a
			// terminable that registers or unregisters during terminate neither blocks nor
			// disturbs the loop. A second stop finds nothing to terminate but saves the settings
			// again.
			copy = new ArrayList(terminables);
			terminables.clear();
			priorities.clear();
		}
		for (Iterator it = copy.iterator(); it.hasNext();) {
			try {
				((Terminable) it.next()).terminate();
			} catch (RuntimeException e) {
				// A failing terminable is logged and the rest still run. Only RuntimeExceptions
				// are caught; Errors propagate.
				log.warn("terminable failed", e);
			}
		}
		try {
			// The settings are saved after all terminables, so any changes they make are included.
			Settings.getInstance().save();
		} catch (RuntimeException e) {
			log.warn("settings not saved", e);
		}
	}

	/** Stops the application and ends the process with the given status. */
	public void shutdown(int status) {
		stop();
		// System.exit comes after stop, so the terminables and the settings save finish before the
		// JVM ends.
		System.exit(status);
	}

	public void quit(int status) {
		shutdown(status);
	}

	public static void exit(int status) {
		// Without an application only the process is ended; no terminables run and no settings are
		// saved.
		if (thisApp != null) {
			thisApp.shutdown(status);
		} else {
			System.exit(status);
		}
	}

	/**
	 * Checks the licence file (*.lic) of the program directory. Without a file, or with one that
	 * cannot be verified, the program runs as the standard edition (the program's own licence
	 * defaults apply); a verified licence whose expiry date (dd.MM.yyyy, or "never") has passed
	 * stops the program: false is returned, after a message when {@code showMessage}.
	 */
	public boolean checkLicense(boolean showMessage) {
		// Looks in the working directory. listFiles returns null when it cannot be read, which
		// counts as no licence file. The first name ending in .lic in listing order is taken, and
		// the platform does not fix that order.
		File[] files = new File(System.getProperty("user.dir")).listFiles();
		File licenceFile = null;
		for (int i = 0; files != null && i < files.length && licenceFile == null; i++) {
			if (files[i].getName().endsWith(".lic")) {
				licenceFile = files[i];
			}
		}
		if (licenceFile == null) {
			return true;
		}
		com.B.C.C licence = com.B.C.C.A(licenceFile);
		boolean verified;
		// The call's boolean result decides verification, and a GeneralSecurityException counts as
		// unverified. Either way, an unverified licence leads to the standard edition, not a stop.
		try {
			verified = licence.B();
		} catch (java.security.GeneralSecurityException e) {
			verified = false;
		}
		if (!verified) {
			log.warn("licence file not verified, standard edition: " + licenceFile);
			return true;
		}
		String expiration = licence.A("Expiration");
		// A missing, blank or "never" value, after trimming, means the licence does not expire.
		if (expiration == null || expiration.trim().length() == 0 || "never".equals(expiration.trim())) {
			return true;
		}
		try {
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd.MM.yyyy");
			// Strict parsing rejects values such as day 32 or month 13. An unreadable date stops
			// the program (returns false) without any message.
			format.setLenient(false);
			// The parsed date is midnight at the start of that day, so the licence already counts
			// as expired during its own expiry day.
			if (format.parse(expiration.trim()).before(new java.util.Date())) {
				log.error("licence expired: " + expiration);
				if (showMessage) {
					javax.swing.JOptionPane.showMessageDialog(getMainWindow(),
							Messages.getInstance().format("_LizenzAbgelaufen", new Object[] { expiration }),
							getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
		} catch (java.text.ParseException e) {
			log.error("licence expiry not readable: " + expiration);
			return false;
		}
		return true;
	}

	public void handleThrowable(Throwable t) {
		// Only logs; the throwable is not rethrown.
		log.error(t.getMessage(), t);
	}

	// ---------------------------------------------------------------- platform

	private static String os() {
		// Lowercasing with Locale.ROOT keeps the test independent of the default locale. A missing
		// os.name gives an empty string, which matches no platform.
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	}

	public static boolean isMac() {
		return os().startsWith("mac");
	}

	public static boolean isMacOS() {
		return isMac();
	}

	public static boolean isWindows() {
		return os().startsWith("windows");
	}

	public static boolean isLinux() {
		// Linux is matched anywhere in the name, Mac and Windows only as a prefix.
		return os().contains("linux");
	}

	/** 0 = Windows, 1 = Mac, 2 = other. */
	public static int getPlatform() {
		// Windows is tested first, then Mac; Linux and every other system give 2.
		return isWindows() ? 0 : isMac() ? 1 : 2;
	}

	public static int getOsType() {
		return getPlatform();
	}

	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	public static String getJavaInfo() {
		return System.getProperty("java.vendor") + " " + System.getProperty("java.version") + " ("
				+ System.getProperty("java.home") + ")";
	}

	/**
	 * The flag is static rather than per instance, so it survives shutdown and the creation of a
	 * new application.
	 */
	private static boolean embedded = false;

	/** Whether the program runs embedded (without its main window, e.g. a batch tool). */
	public static boolean isEmbedded() {
		return embedded;
	}

	public static void setEmbedded(boolean isEmbedded) {
		embedded = isEmbedded;
	}

	/** Native print dialogs are used on the Mac. */
	public static boolean usesNativePrintDialog() {
		return isMac();
	}

	public static boolean useNativePrintDialog() {
		return usesNativePrintDialog();
	}

	public static boolean useSystemPrintDialog() {
		return usesNativePrintDialog();
	}

	/** A setting: centrally controlled files (lock files beside the tax files). */
	public static boolean isCentralControlEnabled() {
		return Settings.getInstance().getBoolean("jfw.centralcontrol");
	}

	public static boolean isRestricted() {
		return Settings.getInstance().getBoolean("jfw.restricted");
	}

	public static boolean isRestrictedMode() {
		return isRestricted();
	}

	public static boolean isPrintRestricted() {
		return Settings.getInstance().getBoolean("jfw.print.restricted");
	}

	public static boolean isPdfOnly() {
		return Settings.getInstance().getBoolean("jfw.print.pdfonly");
	}

	public static boolean isPrintDriverEnabled() {
		// The negation of the jfw.print.pdfonly setting.
		return !isPdfOnly();
	}

	public static boolean isPrintClipEnabled() {
		return Settings.getInstance().getBoolean("jfw.print.clip");
	}

	public static boolean needsLandscapeFix() {
		return isMac();
	}

	public static boolean isLowMemoryMode() {
		// A maximum heap below 256 MB (268435456 bytes) counts as low memory; a 512 MB heap does
		// not.
		return Runtime.getRuntime().maxMemory() < 256L * 1024 * 1024;
	}

	public static boolean isFastMode() {
		return Settings.getInstance().getBoolean("jfw.fastmode");
	}

	public static boolean isClientMode() {
		return Settings.getInstance().getBoolean("jfw.clientmode");
	}

	public static boolean isCustomLookAndFeel() {
		return Settings.getInstance().getString("jfw.lookandfeel") != null;
	}

	public static boolean isLargeScreen() {
		// Without a display the answer is false, so Toolkit screen queries that would throw
		// HeadlessException are never made.
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			return false;
		}
		// The width must be strictly over 1600 pixels, so a screen exactly 1600 pixels wide is not
		// large.
		return java.awt.Toolkit.getDefaultToolkit().getScreenSize().width > 1600;
	}

	public static boolean isHighResolution() {
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			return false;
		}
		// More than 120 dots per inch counts as high resolution.
		return java.awt.Toolkit.getDefaultToolkit().getScreenResolution() > 120;
	}

	public static boolean useShortFileSuggestion() {
		return Settings.getInstance().getBoolean("jfw.shortfilesuggestion");
	}

	public static boolean useRelativePaths() {
		return Settings.getInstance().getBoolean("jfw.relativepaths");
	}

	public static String getVariant() {
		// Returns the value of a variant=... option; it is null without an application, without
		// the option or with a bare variant flag.
		return thisApp == null ? null : thisApp.getOption("variant");
	}

	public boolean isPdfExportForced() {
		return isPdfOnly();
	}

	public boolean isDocumentOpen() {
		// The no-argument form always returns false; only the path form consults the set filled by
		// setDocumentOpen.
		return false;
	}

	/**
	 * Holds the paths recorded as open, guarded by their own lock.
	 */
	private final java.util.Set<String> openDocuments = new java.util.HashSet<String>();

	/** Whether the document with the given path is open in the application. */
	public boolean isDocumentOpen(String path) {
		synchronized (openDocuments) {
			// A null path yields false even if null was recorded.
			return path != null && openDocuments.contains(path);
		}
	}

	/** Records that the document with the given path was opened or closed. */
	public void setDocumentOpen(String path, boolean open) {
		synchronized (openDocuments) {
			if (open) {
				// Adding an open path twice keeps it once, so the first close removes it.
				openDocuments.add(path);
			} else {
				openDocuments.remove(path);
			}
		}
	}

	static File settingsFile() {
		// Returns null unless an application with both a properties directory and a name exists;
		// directory d and name demo give d/demo.properties.
		if (thisApp == null || thisApp.propertiesDirectory == null || thisApp.appName == null) {
			return null;
		}
		return new File(thisApp.propertiesDirectory, thisApp.appName + ".properties");
	}
}
