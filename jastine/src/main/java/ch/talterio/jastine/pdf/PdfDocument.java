package ch.talterio.jastine.pdf;

import ch.talterio.jfw.Destructible;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A PDF file opened for printing (e.g. the tax declaration and receipt of the upload): its page
 * count, each page's format and a Printable per page, drawn by PDFBox at 1 unit = 1 point.
 * {@link #destruct()} closes the file.
 */
public class PdfDocument implements Destructible {

	private PDDocument pdf;
	private PDFRenderer renderer;

	/** Opens the file; an unreadable file throws IllegalArgumentException. */
	public PdfDocument(File file) {
		try {
			// The file stays open until destruct() closes it.
			pdf = PDDocument.load(file);
			renderer = new PDFRenderer(pdf);
		} catch (IOException e) {
			throw new IllegalArgumentException("PDF not readable: " + file, e);
		}
	}

	/** This document (the name under which some callers reach the catalog). */
	public PdfDocument getDocument() {
		return this;
	}

	public Catalog getCatalog() {
		return new Catalog();
	}

	public int getNumberOfPages() {
		return pdf.getNumberOfPages();
	}

	/** The format of the page (its crop box in points, portrait or landscape). */
	public PageFormat getPageFormat(int pageIndex) {
		PDRectangle box = pdf.getPage(pageIndex).getCropBox();
		Paper paper = new Paper();
		paper.setSize(box.getWidth(), box.getHeight());
		// The imageable area is the whole page without margin, so the page is drawn edge to edge.
		paper.setImageableArea(0, 0, box.getWidth(), box.getHeight());
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		return format;
	}

	/** Draws the page with the index (whatever index print() is given). */
	public Printable getPrintable(final int pageIndex) {
		return new Printable() {
			public int print(Graphics graphics, PageFormat pageFormat, int index) {
				return getPage(pageIndex).print(graphics, pageFormat, index);
			}
		};
	}

	public Page getPage(int pageIndex) {
		// Each call gives a new view; nothing is cached.
		return new Page(pageIndex);
	}

	public void destruct() {
		if (pdf != null) {
			try {
				pdf.close();
			} catch (IOException e) {
				// closed anyway
			}
			// Nulling makes a second destruct() do nothing; no other method may be used
			// afterwards.
			pdf = null;
		}
	}

	/** The document catalog: its pages. */
	public class Catalog {
		public Pages getPages() {
			return new Pages();
		}

		/** gr.nat's name of {@link #getPages()}. */
		public Pages getPageTree() {
			return getPages();
		}
	}

	/** The page tree (its root holds all pages). */
	public class Pages {
		public Pages getRoot() {
			return this;
		}

		public int getCount() {
			return getNumberOfPages();
		}

		public int countPages() {
			return getNumberOfPages();
		}
	}

	/** One page. */
	public class Page {
		private final int index;

		Page(int index) {
			this.index = index;
		}

		/** Draws the page at the origin of the page format's imageable area. */
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
			// Indexes from the page count on report NO_SUCH_PAGE, which ends a print job.
			if (index >= getNumberOfPages()) {
				return Printable.NO_SUCH_PAGE;
			}
			Graphics2D g = (Graphics2D) graphics;
			g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			try {
				// Scale 1 draws one PDF point per graphics unit.
				renderer.renderPageToGraphics(index, g, 1f);
			} catch (IOException e) {
				// Printable.print here declares no checked exception, so the IOException is
				// wrapped; the message counts pages from 1.
				throw new IllegalStateException("page " + (index + 1) + " not drawable", e);
			}
			return Printable.PAGE_EXISTS;
		}
	}
}
