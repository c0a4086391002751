package ch.talterio.jastine.ui.text.viewer;

import java.awt.Window;
import java.net.URL;

import javax.swing.JScrollPane;

import ch.talterio.jastine.gui.PdfDocument;

/**
 * Shows a document (PDF) in a scroll pane, at a zoom (the document's own magnification) times the
 * display scale.
 */
public class DocumentViewer extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private final PdfDocument document;
	private double zoom = 1.0;
	private double scale = 1.0;

	/**
	 * @param owner the window that shows the viewer
	 * @param title the document's title (the viewer's name)
	 * @param url the document
	 * @param scrollIncrement pixels per scroll step
	 */
	public DocumentViewer(Window owner, String title, URL url, int scrollIncrement) {
		document = new PdfDocument(url);
		setName(title);
		setViewportView(document);
		// Both bars get the same increment, so scrolling steps equally in either direction.
		getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		getHorizontalScrollBar().setUnitIncrement(scrollIncrement);
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
		apply();
	}

	public void setScale(double scale) {
		this.scale = scale;
		apply();
	}

	private void apply() {
		// Zoom and display scale multiply: zoom 1.5 at scale 1.25 gives 1.875.
		document.setZoom(zoom * scale);
		// The document is revalidated first so that its new size is known before the scroll pane
		// lays out its scroll bars.
		document.revalidate();
		revalidate();
	}
}
