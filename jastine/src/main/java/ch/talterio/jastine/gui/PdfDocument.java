package ch.talterio.jastine.gui;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.URL;

/**
 * A PDF shown in the help panel: the document pane with the PDF as its main view, under the names
 * the help panel uses.
 */
public class PdfDocument extends DocumentPane {

	private static final long serialVersionUID = 1L;

	/** Page count and outline of the document. */
	public class Info {

		/**
		 * Reads the main view on each call, so the values follow the view's current document.
		 */
		public int getPageCount() {
			return getMainView().getPageCount();
		}

		/** @return the outline under a root entry with the given title */
		public OutlineNode getOutline(String title) {
			return getMainView().getBookmarks(title);
		}
	}

	public PdfDocument(URL url) {
		super(url);
	}

	public Info getInfo() {
		return new Info();
	}

	/** @param page 0-based */
	public void showPage(int page) {
		// Revalidate and repaint so the new page is laid out and drawn at once.
		getMainView().setPage(page);
		revalidate();
		repaint();
	}

	/** @return the format of the page (0-based) */
	public PageFormat getPage(int page) {
		return getPageFormat(page);
	}

	public double getScale() {
		return getZoom();
	}

	public Printable getPrintable(int page) {
		return getMainPrintable(page);
	}

	/** Part 003: makes the document the one the user works in (input enabled, focus) or not. */
	public void setActive(boolean active) {
		// Deactivating only disables input; the focus is not moved away.
		setEnabled(active);
		if (active) {
			requestFocusInWindow();
		}
	}
}
