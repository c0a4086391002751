package ch.talterio.jfw.launch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * What the program launcher hands over to a program it starts: its splash window, progress bar
 * and class loader. A program started directly (without the launcher) gets no splash.
 * <p>
 * The launcher itself: {@code JfwLauncher <main class> [args]} shows the splash window (the
 * program's {@code splash.png} next to its main class, else its name) with a progress bar and
 * calls the program's main method; the program closes the splash once its main window shows.
 */
public class JfwLauncher {

	private static final Logger LOG = Logger.getLogger("jfw.launch.JfwLauncher");

	private static JWindow splashScreen;
	private static JProgressBar progressBar;
	private static ApplicationClassLoader classLoader;

	/** The launcher's splash window; null when the program was started without the launcher. */
	public static JWindow getSplashScreen() {
		return splashScreen;
	}

	/** The progress bar on the launcher's splash window; null without the launcher. */
	public static JProgressBar getProgressBar() {
		return progressBar;
	}

	/** The class loader the program's classes were loaded with. */
	public static synchronized ApplicationClassLoader getApplicationClassloader() {
		if (classLoader == null) {
			classLoader = new ApplicationClassLoader(new URL[0], JfwLauncher.class.getClassLoader());
		}
		return classLoader;
	}

	public static void main(final String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: JfwLauncher <main class> [arguments]");
			System.exit(2);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				showSplash(args[0]);
			}
		});
		Class mainClass = Class.forName(args[0], true, getApplicationClassloader());
		Thread.currentThread().setContextClassLoader(getApplicationClassloader());
		Method main = mainClass.getMethod("main", String[].class);
		LOG.info("Starte " + args[0]);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	private static void showSplash(String mainClassName) {
		URL image = null;
		try {
			image = Class.forName(mainClassName, false, getApplicationClassloader()).getResource("splash.png");
		} catch (ClassNotFoundException e) {
			LOG.error("Programmklasse nicht gefunden: " + mainClassName, e);
		}
		JLabel label = image != null ? new JLabel(new ImageIcon(image)) : new JLabel(mainClassName, JLabel.CENTER);
		if (image == null) {
			label.setPreferredSize(new Dimension(360, 160));
		}
		JProgressBar bar = new JProgressBar(0, 100);
		bar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel.add(label, BorderLayout.CENTER);
		panel.add(bar, BorderLayout.SOUTH);
		JWindow window = new JWindow();
		window.setContentPane(panel);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		splashScreen = window;
		progressBar = bar;
	}
}
