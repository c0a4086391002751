package ch.talterio.jfw.render.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Renders the pages of a PDF file as images (PDFBox). */
public class PdfRenderer {

	/** The page (0-based) at the scale (1 = 72 dpi). */
	public BufferedImage render(File file, int page, float scale) throws IOException {
		// Each call loads and closes the whole file, so rendering n pages parses it n times.
		try (PDDocument doc = PDDocument.load(file)) {
			// Scale 2 renders at 144 dpi; an A4 page (595 x 842 pt) then becomes about 1190 x 1684
			// pixels.
			return new org.apache.pdfbox.rendering.PDFRenderer(doc).renderImage(page, scale);
		}
	}

	public int getPageCount(File file) throws IOException {
		try (PDDocument doc = PDDocument.load(file)) {
			return doc.getNumberOfPages();
		}
	}
}
