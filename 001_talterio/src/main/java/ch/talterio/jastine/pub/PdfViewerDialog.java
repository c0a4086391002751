package ch.talterio.jastine.pub;

import java.io.File;

/**
 * Shows a PDF (file or URL) in the system's PDF viewer: gr.nat's name of {@link ExternalViewer}.
 */
public class PdfViewerDialog extends ExternalViewer {

	/** Same as {@link #open(File, boolean)}. */
	public boolean showPdf(File file, boolean reportErrors) {
		// Result and error reporting are those of ExternalViewer.open.
		return open(file, reportErrors);
	}
}
