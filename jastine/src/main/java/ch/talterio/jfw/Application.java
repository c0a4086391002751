/*
 * Gives static and instance access to the program texts, the configuration and the main window and
 * name of JfwApplication.thisApp. Before that application exists, the window is null and the name
 * is empty.
 */
package ch.talterio.jfw;

import java.awt.Window;

/**
 * Another name of the running application ({@link JfwApplication}) with its texts.
 */
public class Application {

	private static Application instance;

	protected Application() {
	}

	public static synchronized Application getInstance() {
		if (instance == null) {
			instance = new Application();
		}
		return instance;
	}

	public static Resources getResources() {
		return Resources.getInstance();
	}

	public static Window getMainWindow() {
		return JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getMainWindow();
	}

	/**
	 * Fills the key's text with the arguments through Resources.format; the one-argument
	 * getMessage returns the plain text, just like getString.
	 */
	public String getMessage(String key, Object[] args) {
		return Resources.getInstance().format(key, args);
	}

	public String getString(String key) {
		return Resources.getInstance().getString(key);
	}

	public String getMessage(String key) {
		return Resources.getInstance().getString(key);
	}

	public Configuration getConfiguration() {
		return Configuration.getInstance();
	}

	/** The program's name (part 003: the title of its message boxes). */
	public String getName() {
		return JfwApplication.thisApp == null ? "" : JfwApplication.thisApp.getProgramName();
	}
}
