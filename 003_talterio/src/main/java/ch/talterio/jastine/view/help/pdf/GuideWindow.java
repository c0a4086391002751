/*
 * Shows the guide PDF in a help window whose settings are stored under "wegleitung". Closing it
 * calls closeLegalNoticeWindow on the start panel.
 */
package ch.talterio.jastine.view.help.pdf;

import ch.talterio.jastine.pub.startpanel.Start;

import java.awt.Frame;
import java.net.URL;

/** The window of the guide (Wegleitung) PDF. */
public class GuideWindow extends PdfHelpWindow {

	public GuideWindow(Frame owner, String title, URL pdfUrl) {
		super(owner, title, pdfUrl, "wegleitung");
	}

	@Override
	public void onClose() {
		Start.getInstance().closeLegalNoticeWindow();
	}
}
