package ch.talterio.jastine.pub;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Opens documents and web pages with the program the desktop associates with them (browser,
 * PDF viewer).
 */
public class BrowserLauncher {

	static final Logger LOG = Logger.getLogger("jastine.pub.BrowserLauncher");

	/**
	 * @param url the page or document
	 * @param showError whether a failure is reported to the user (it is always logged)
	 */
	public void openUrl(URL url, boolean showError) {
		open(url, showError);
	}

	public void openFile(File file, boolean showError) {
		try {
			open(file.toURI().toURL(), showError);
		} catch (java.net.MalformedURLException e) {
			fail(String.valueOf(file), e, showError);
		}
	}

	public void open(URL url, boolean showError) {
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

	public static void openUrl(String url) {
		open(url);
	}

	public static void open(String url) {
		try {
			new BrowserLauncher().open(new URL(url), true);
		} catch (java.net.MalformedURLException e) {
			new BrowserLauncher().fail(url, e, true);
		}
	}

	private void fail(String target, Exception e, boolean showError) {
		LOG.error("Kann nicht geöffnet werden: " + target, e);
		if (showError && !java.awt.GraphicsEnvironment.isHeadless()) {
			javax.swing.JOptionPane.showMessageDialog(null, target, e.getClass().getSimpleName(),
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}
}
