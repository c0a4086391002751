/*
 * Hands URLs and files to the desktop application associated with them. The string and File entry
 * points first build a URL and then converge on open(URL, boolean). That method routes file URLs
 * to Desktop.open and all others to Desktop.browse, and each failure ends in fail.
 */
package ch.talterio.jfw.gui;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Opens web pages and documents with the program the desktop associates with them (browser,
 * PDF viewer). A failure is logged and, when asked for, shown to the user.
 */
public class Browser {

	private static final Logger LOG = Logger.getLogger("jfw.gui.Browser");

	/**
	 * A malformed string is reported with a dialog, because this overload always passes showError
	 * as true.
	 */
	public static void open(String url) {
		try {
			open(new URL(url), true);
		} catch (java.net.MalformedURLException e) {
			fail(url, e, true);
		}
	}

	public static void openUrl(String url) {
		open(url);
	}

	public static void openUrl(URL url, boolean showError) {
		open(url, showError);
	}

	public static void openFile(File file, boolean showError) {
		try {
			open(file.toURI().toURL(), showError);
		} catch (java.net.MalformedURLException e) {
			fail(String.valueOf(file), e, showError);
		}
	}

	public static void open(URL url, boolean showError) {
		try {
			if ("file".equals(url.getProtocol())) {
				Desktop.getDesktop().open(new File(url.toURI()));
			} else {
				Desktop.getDesktop().browse(url.toURI());
			}
		} catch (Exception e) {
			fail(String.valueOf(url), e, showError);
		}
	}

	private static void fail(String target, Exception e, boolean showError) {
		LOG.error("Kann nicht geöffnet werden: " + target, e);
		// The headless check keeps JOptionPane from being called where there is no display, which
		// would otherwise raise a HeadlessException inside the error handling itself.
		if (showError && !java.awt.GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(null, target, e.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
