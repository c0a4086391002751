package ch.talterio.jfw.launch;

import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * What the program launcher hands over to a program it starts: its splash window, progress bar
 * and class loader. A program started directly (without the launcher) gets no splash.
 */
public class JfwLauncher {

	private static JWindow splashScreen;
	private static JProgressBar progressBar;

	/** The launcher's splash window; null when the program was started without the launcher. */
	public static JWindow getSplashScreen() {
		return splashScreen;
	}

	/** The progress bar on the launcher's splash window; null without the launcher. */
	public static JProgressBar getProgressBar() {
		return progressBar;
	}

	/** The class loader the program's classes were loaded with. */
	public static ClassLoader getApplicationClassloader() {
		return JfwLauncher.class.getClassLoader();
	}
}
