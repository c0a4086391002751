package ch.talterio.jastine.view.help.pdf;

import ch.talterio.jastine.HelpController;
import ch.talterio.jastine.pub.startpanel.Start;

import java.awt.Frame;
import java.net.URL;

/** The window of the program's manual (Anleitung) PDF. */
public class ManualWindow extends PdfHelpWindow {

	private HelpController helpController;

	public ManualWindow(Frame owner, String title, URL pdfUrl) {
		super(owner, title, pdfUrl, "anleitung");
	}

	public void setHelpController(HelpController helpController) {
		this.helpController = helpController;
	}

	/** Closing the window closes it through the help controller (the program). */
	@Override
	public void onClose() {
		// Without a help controller, or with one that is not Start, the window closes itself.
		if (helpController instanceof Start) {
			((Start) helpController).closeGuideWindow();
		} else {
			close();
		}
	}
}
