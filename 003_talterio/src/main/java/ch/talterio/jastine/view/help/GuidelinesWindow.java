/*
 * Shows the guidelines PDF in a help window whose settings are stored under "richtlinien".
 */
package ch.talterio.jastine.view.help;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.view.help.pdf.PdfHelpWindow;

import java.awt.Frame;
import java.net.URL;

/** The window of the guidelines (Richtlinien) PDF. */
public class GuidelinesWindow extends PdfHelpWindow {

	public GuidelinesWindow(Frame owner, String title, URL pdfUrl) {
		super(owner, title, pdfUrl, "richtlinien");
	}

	/**
	 * Closing goes through the start panel's closeRichtlinienWindow.
	 */
	@Override
	public void onClose() {
		Start.getInstance().closeRichtlinienWindow();
	}
}
