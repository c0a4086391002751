/*
 * Static shortcuts to the running application held in JfwApplication.thisApp, plus the Resources
 * and ResourceLoader singletons; the application getters return null, an empty array or an empty
 * string while no application is set, instead of failing.
 */
package ch.talterio.jfw.app;

import java.awt.Window;

import javax.swing.JFrame;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Resources;

/**
 * Static access to the running application (another name of {@link JfwApplication}).
 */
public final class AppContext {

	private AppContext() {
	}

	public static JfwApplication getApplication() {
		return JfwApplication.thisApp;
	}

	public static Resources getResources() {
		return Resources.getInstance();
	}

	public static JFrame getMainFrame() {
		return JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getMainFrame();
	}

	/**
	 * Delegates to getWindow, so the two names always give the same window.
	 */
	public static Window getMainWindow() {
		return getWindow();
	}

	/**
	 * An empty array rather than null while thisApp is unset, so callers can loop over the result
	 * without a null check.
	 */
	public static java.util.Locale[] getLocales() {
		return JfwApplication.thisApp == null ? new java.util.Locale[0] : JfwApplication.thisApp.getLocales();
	}

	public static String getTitle() {
		return JfwApplication.thisApp == null ? "" : JfwApplication.thisApp.getTitle();
	}

	public static String getVersion() {
		return JfwApplication.thisApp == null ? "" : JfwApplication.thisApp.getVersion();
	}

	public static Window getWindow() {
		return JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getMainWindow();
	}

	/** Part 003: the program's resource loader (icons, PDFs ...). */
	public static ch.talterio.jfw.ResourceLoader getResourceLoader() {
		return ch.talterio.jfw.ResourceLoader.getInstance();
	}
}
