package ch.talterio.jastine.pdf;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.net.MalformedURLException;

import ch.talterio.jastine.ui.text.viewer.DocumentViewer;
import ch.talterio.jfw.gui.BaseDialog;

/**
 * Shows a PDF (e.g. an image converted to PDF, before it is added as an attachment) in a dialog with an OK
 * button.
 */
public class PdfViewerDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param title the dialog's title (text)
	 * @param pdf the PDF shown
	 * @param original the file the PDF was made from (its name is shown as the viewer's name)
	 */
	public PdfViewerDialog(Window parent, String title, File pdf, File original) {
		super(parent, title, true);
		try {
			// Without an original, the PDF's own file name is shown.
			DocumentViewer viewer = new DocumentViewer(this, original == null ? pdf.getName() : original.getName(),
					pdf.toURI().toURL(), 20);
			getContentPanel().add(viewer, BorderLayout.CENTER);
		} catch (MalformedURLException e) {
			// Turned into an unchecked exception so the constructor declares none.
			throw new IllegalArgumentException(pdf.toString(), e);
		}
		setButtons(OK);
		setSize(700, 800);
	}
}
