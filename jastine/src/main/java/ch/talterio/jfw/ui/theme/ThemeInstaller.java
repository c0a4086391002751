package ch.talterio.jfw.ui.theme;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Installs the look and feel of the platform the program runs on. Without a display, or when the
 * platform look cannot be loaded, Swing's default stays.
 */
public class ThemeInstaller {

	private static final Logger log = Logger.getLogger("jfw.ui.theme.ThemeInstaller");

	public static void install() {
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			return;
		}
		try {
			// Call this before creating components; ones made earlier keep their old UI.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// Any failure is only logged; the program continues with the look and feel it had.
			log.warn("look and feel not installed", e);
		}
	}
}
