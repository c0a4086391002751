package ch.talterio.jfw.launch;

import java.net.URL;

import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * What a program launcher hands over to a program it starts: its splash window, progress bar
 * and class loader. The programs start directly (without a launcher), so they get no splash.
 */
public class JfwLauncher {

	/**
	 * Created once on first request; see getApplicationClassloader().
	 */
	private static ApplicationClassLoader classLoader;

	/** The launcher's splash window; null when the program was started without the launcher. */
	public static JWindow getSplashScreen() {
		// Always null here, so callers must handle the missing splash.
		return null;
	}

	/** The progress bar on the launcher's splash window; null without the launcher. */
	public static JProgressBar getProgressBar() {
		// Always null here; callers must not update it unguarded.
		return null;
	}

	/** The class loader the program's classes were loaded with. */
	public static synchronized ApplicationClassLoader getApplicationClassloader() {
		// Synchronized so concurrent first callers share one loader, not two.
		if (classLoader == null) {
			// No urls of its own: it finds exactly what the launcher's loader finds.
			classLoader = new ApplicationClassLoader(new URL[0], JfwLauncher.class.getClassLoader());
		}
		return classLoader;
	}
}
