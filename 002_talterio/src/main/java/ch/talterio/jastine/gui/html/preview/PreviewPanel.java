/*
 * Shows HTML content through the inherited view, or, for a URL whose path ends in ".pdf", every
 * page of that PDF as images stacked in a scrolling column. The image resolution follows two
 * values, the zoom and the size factor. Changing either one reloads the PDF from its URL and
 * renders all its pages again.
 */
package ch.talterio.jastine.gui.html.preview;

import ch.talterio.jastine.gui.Zoomable;
import ch.talterio.jastine.gui.view.html.HtmlDocumentView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * The page view of program 002's information dialogs (thin subclass of {@link HtmlDocumentView}):
 * an HTML page as there; a PDF (the start guidelines) is shown page by page, zoomed by the owner's
 * zoom factor times the size factor.
 */
public class PreviewPanel extends HtmlDocumentView {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(PreviewPanel.class);

	private final URL pdf;
	private final JPanel pages = new JPanel();
	private double sizeFactor = 1.0;
	private double zoom = 1.0;

	public PreviewPanel(Zoomable owner, String title, URL content, int margin) {
		// A PDF is not handed to the HTML view, which receives null instead. Its content is then
		// replaced by the page column below.
		super(owner, title, isPdf(content) ? null : content, margin);
		pdf = isPdf(content) ? content : null;
		if (pdf != null) {
			removeAll();
			pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
			pages.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
			add(new JScrollPane(pages), BorderLayout.CENTER);
			renderPages();
		}
	}

	private static boolean isPdf(URL content) {
		return content != null && content.getPath().toLowerCase().endsWith(".pdf");
	}

	public void setSizeFactor(double factor) {
		sizeFactor = factor;
		setContentScale(factor);
		renderPages();
	}

	@Override
	public void setZoom(double zoom) {
		// A zoom of zero or less renders at 1.0, but the superclass still gets the value as
		// passed.
		this.zoom = zoom > 0 ? zoom : 1.0;
		super.setZoom(zoom);
		renderPages();
	}

	private void renderPages() {
		if (pdf == null) {
			return;
		}
		// Each call drops the old images and reopens the URL, so a call costs a full reload and
		// render of the document.
		pages.removeAll();
		try (InputStream in = pdf.openStream(); PDDocument doc = PDDocument.load(in)) {
			PDFRenderer renderer = new PDFRenderer(doc);
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				// 72 DPI is one pixel per point. With zoom 1.5 and size factor 0.8 this gives 86.4
				// DPI, so a page 595 points wide becomes about 714 pixels wide.
				JLabel page = new JLabel(new ImageIcon(renderer.renderImageWithDPI(i, (float) (72 * zoom * sizeFactor))));
				page.setAlignmentX(Component.CENTER_ALIGNMENT);
				pages.add(page);
				pages.add(Box.createVerticalStrut(8));
			}
		} catch (IOException e) {
			LOG.error("cannot show " + pdf, e);
		}
		// The panel is revalidated and repainted so the BoxLayout lays out the new labels.
		pages.revalidate();
		pages.repaint();
	}
}
