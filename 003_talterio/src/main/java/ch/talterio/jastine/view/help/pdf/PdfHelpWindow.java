package ch.talterio.jastine.view.help.pdf;

import ch.talterio.jastine.help.pdf.DocumentFrame;

import java.awt.Frame;
import java.net.URL;

/**
 * A help PDF (guide, manual, guidelines) in a window of its own; its window position, zoom, split
 * and state are kept in the settings under its name ("frame.coord.<name>" ...).
 */
public abstract class PdfHelpWindow extends DocumentFrame {

	protected PdfHelpWindow(Frame owner, String title, URL pdfUrl, String name) {
		super(owner, title, pdfUrl, "frame.coord." + name, "factor.zoom." + name, "integer.split." + name,
				"frame.state." + name);
	}

	/** Shows the window at the topic (anchor) of the PDF. */
	public void jumpTo(String topic) {
		showFrame(topic);
	}
}
