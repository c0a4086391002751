/*
 * Shows its content either as an HTML page in a read-only editor pane or, when the URL path ends
 * in ".pdf" (any case), as one PDF page component per page stacked vertically in a scroll pane.
 * The content scale and the zoom multiply: applySize gives the editor a font of base size times
 * both and each PDF page a zoom of their product, then lays the panel out again.
 */
package ch.talterio.jastine.gui.view.html;

import ch.talterio.jastine.gui.Zoomable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * Shows an HTML page (the programs' information dialogs) with a margin around it, zoomed by the
 * owner's zoom factor; the content scale sizes the text at zoom 1.
 */
public class HtmlDocumentView extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(HtmlDocumentView.class);

	private final JEditorPane view = new JEditorPane();
	private final float baseSize;
	private double contentScale = 1.0;
	private double zoom = 1.0;
	private final java.util.List<ch.talterio.jastine.gui.JstPdfComponent> pdfPages = new java.util.ArrayList<ch.talterio.jastine.gui.JstPdfComponent>();

	public HtmlDocumentView(Zoomable owner, String title, URL content, int margin) {
		super(new BorderLayout());
		view.setEditable(false);
		view.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		view.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
		// Taken once from the editor's unscaled font, so each applySize starts from it instead of
		// compounding; e.g. base 12, scale 1.25, zoom 2 gives 30.
		baseSize = view.getFont().getSize2D();
		view.getAccessibleContext().setAccessibleName(title);
		// A null URL skips this branch and leaves an empty editor.
		if (content != null && content.getPath().toLowerCase().endsWith(".pdf")) {
			// a PDF document is shown as its pages, one under the other (006 PDF component)
			JPanel pages = new JPanel();
			pages.setLayout(new javax.swing.BoxLayout(pages, javax.swing.BoxLayout.Y_AXIS));
			ch.talterio.jastine.gui.JstPdfComponent first = new ch.talterio.jastine.gui.JstPdfComponent(content);
			// The first component supplies the page count and shows page 0; each later page gets
			// its own component on the same URL, and a PDF with no pages leaves an empty panel.
			for (int i = 0; i < first.getPageCount(); i++) {
				ch.talterio.jastine.gui.JstPdfComponent page = i == 0 ? first : new ch.talterio.jastine.gui.JstPdfComponent(content);
				page.setPage(i);
				pdfPages.add(page);
				pages.add(page);
			}
			add(new JScrollPane(pages), BorderLayout.CENTER);
			// The editor is never added in the PDF case, though applySize still resizes its font.
			return;
		}
		try {
			if (content != null) {
				view.setPage(content);
			}
		} catch (IOException e) {
			LOG.error("cannot show " + content, e);
		}
		add(new JScrollPane(view), BorderLayout.CENTER);
	}

	public void setContentScale(double factor) {
		contentScale = factor;
		applySize();
	}

	/** Zoom 1.0 = 100%; 0 (no zoom chosen yet) shows at 100%. */
	public void setZoom(double zoom) {
		// Any zoom of 0 or below falls back to 100%, so the font never shrinks to zero.
		this.zoom = zoom > 0 ? zoom : 1.0;
		applySize();
	}

	private void applySize() {
		view.setFont(view.getFont().deriveFont(Font.PLAIN, (float) (baseSize * contentScale * zoom)));
		for (ch.talterio.jastine.gui.JstPdfComponent page : pdfPages) {
			page.setZoom(contentScale * zoom);
		}
		revalidate();
		repaint();
	}
}
