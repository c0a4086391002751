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

	public HtmlDocumentView(Zoomable owner, String title, URL content, int margin) {
		super(new BorderLayout());
		view.setEditable(false);
		view.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		view.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
		baseSize = view.getFont().getSize2D();
		view.getAccessibleContext().setAccessibleName(title);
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
		this.zoom = zoom > 0 ? zoom : 1.0;
		applySize();
	}

	private void applySize() {
		view.setFont(view.getFont().deriveFont(Font.PLAIN, (float) (baseSize * contentScale * zoom)));
		revalidate();
		repaint();
	}
}
