package ch.talterio.jastine.gui;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Diese Klasse stellt PDFs mit Hilfe von PDFBox dar.
 */

public class PdfComponent extends JstPdfComponent {
	/**
	 * Das Log4J Logging
	 */
	private static final Logger log = Logger.getLogger("jastine.gui.JstPdfBoxComponent");
/**
 * Das PDDocument.
 */
private PDDocument document;

/**
 * Gesetzt während super.load läuft, damit das Dokument nicht geschlossen wird.
 */
private boolean loading = false;

	public PdfComponent() {}

	/**
	 * Konstruktor für eine neue Instanz. Das PDF wird initial geladen.
	 * 
	 * @param source das zu ladende PDF
	 * @param zoom der Zoomfaktor
	 * @param showImage Anzeige-Option
	 */
	public PdfComponent(final File source, final double zoom, final boolean showImage) {
		super(source, zoom, showImage);
	}

	/**
	 * Konstruktor für eine neue Instanz. Das PDF wird initial geladen.
	 * 
	 * @param source das zu ladende PDF
	 */
	public PdfComponent(final File source) {
		super(source);
	}

	/**
	 * Konstruktor für eine neue Instanz. Das PDF wird initial geladen.
	 * 
	 * @param source das zu ladende PDF
	 * @param zoom der Zoomfaktor
	 * @param showImage Anzeige-Option
	 */
	public PdfComponent(final String source, final double zoom, final boolean showImage) {
		super(source, zoom, showImage);
	}

	/**
	 * Konstruktor für eine neue Instanz. Das PDF wird initial geladen.
	 * 
	 * @param source das zu ladende PDF
	 */
	public PdfComponent(final String source) {
		super(source);
	}

	/**
	 * Konstruktor für eine neue Instanz. Das PDF wird initial geladen.
	 * 
	 * @param source die URL des zu ladenden PDF
	 * @param zoom der Zoomfaktor
	 * @param showImage Anzeige-Option
	 * 
	 */
	public PdfComponent(final URL source, final double zoom, final boolean showImage) {
		super(source, zoom, showImage);
	}

	/**
	 * Konstruktor für eine neue Instanz. Das PDF wird initial geladen.
	 * 
	 * @param source die URL des zu ladenden PDF
	 */
	public PdfComponent(final URL source) {
		super(source);
	}

	/**
	 * Hier wird das PDF geladen.
	 * 
	 * @see ch.talterio.jastine.gui.JstPdfComponent#load(java.lang.Object)
	 */
	@Override
	boolean load(final Object source) {
		if (source != null) {
			// Any previous document is closed before the new one is opened, so a failed load
			// leaves nothing open.
			closeDocument();
			try {
				if (source instanceof File) {
					document = PDDocument.load((File) source);
				} else if (source instanceof URL) {
					document = PDDocument.load(((URL) source).openStream());
				} else {
					// Only File and URL sources are supported; any other type returns false after
					// the old document is already closed.
					return false;
				}
			} catch (IOException e) {
				log.error("Cannot load PDF-File " + source, e);
				return false;
			}
			// The flag makes closeDocument a no-op while super.load runs, so the document just
			// opened is not closed again.
			loading = true;
			if (source instanceof File) super.loadFile((File) source); else super.loadUrl((URL) source);
			loading = false;
			// The printable view is created only once loading has succeeded.
			pageable = new PDFPageable(document);
			this.source = source;
			updateSize();
			return true;
		}
		return false;
	}

	/**
	 * Die Methode schliesst das PDF.
	 * 
	 * @see ch.talterio.jastine.gui.JstPdfComponent#closeDocument()
	 */
	@Override
	public void closeDocument() {
		// While loading, closing is suppressed completely, including the parent's close.
		if (!loading) {
			super.closeDocument();

			if (null != document) {
				try {
					// A failure while closing is ignored, and the reference is cleared either way.
					document.close();
				} catch (IOException e) { // ok
				}
			}
			document = null;
		}
	}

	@Override
	public OutlineNode getBookmarks(String title) {
		Bookmark rootBookmark = new Bookmark(title);
		// Passing null starts the walk at the document's outline root.
		addOutlineItems(rootBookmark, null);
		return rootBookmark;
	}

	private void addOutlineItems(Bookmark rootBookmark, PDOutlineNode node) {
		if (node == null) {
			// Only valid while a document is loaded; document is null after closeDocument.
			PDDocumentCatalog cat = document.getDocumentCatalog();
			node = cat.getDocumentOutline();

			// A PDF without an outline gives a root bookmark with no children.
			if (node == null)
				return;
		}

		for (PDOutlineItem childNode : node.children()) {
			Bookmark b = new Bookmark();
			b.setTitle(childNode.getTitle());
			try {
				PDDestination dest = childNode.getDestination();
				if (dest instanceof PDPageDestination)
					b.setPageNumber(((PDPageDestination) dest).retrievePageNumber());
				PDAction action = childNode.getAction();
				if (action instanceof PDActionGoTo) {
					PDActionGoTo godest = (PDActionGoTo) action;
					dest = godest.getDestination();
					if (dest instanceof PDPageDestination)
						b.setPageNumber(((PDPageDestination) dest).retrievePageNumber());
					if (dest instanceof PDPageXYZDestination) {
						PDPageXYZDestination xyz = (PDPageXYZDestination) dest;
						b.setTop(xyz.getTop());
						b.setLeft(xyz.getLeft());
					}
				}
			} catch (IOException e) {
				log.error("Could not retrieve Destination from Bookmark", e);
			}

			rootBookmark.addChild(b);
			// Recursion goes into each child's sub-items, so the depth follows the nesting of the
			// outline.
			addOutlineItems(b, childNode);// recursively loop through all
		}
	}

}
