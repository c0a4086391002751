package ch.talterio.jastine;

import ch.talterio.jastine.help.pdf.PdfHelpWindow;

import java.awt.Window;

/**
 * Viewer of the guide (Wegleitung) help window. The window reports here when the user closes it.
 */
public class JGrpTaxPlugViewer {

	private static JGrpTaxPlugViewer instance = null;

	/**
	 * Synchronized, so concurrent first calls still create only one viewer.
	 */
	public static synchronized JGrpTaxPlugViewer getInstance() {
		if (instance == null) {
			instance = new JGrpTaxPlugViewer();
		}
		return instance;
	}

	/**
	 * The guide window was closed by the user: close it (which stores its position and zoom).
	 */
	public void helpWindowClosed() {
		for (Window window : Window.getWindows()) {
			// Windows that are no longer displayable are skipped, so an already disposed window is
			// not closed a second time.
			if (window instanceof PdfHelpWindow && window.isDisplayable()) {
				((PdfHelpWindow) window).close();
			}
		}
	}
}
