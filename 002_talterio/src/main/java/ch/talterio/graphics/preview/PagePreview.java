/*
 * Draws the model's page component as a thumbnail by scaling that component's own painting into
 * this component's bounds, keeping its aspect ratio.
 */
package ch.talterio.graphics.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Preview of a page: the page of the model drawn scaled down to fit the preview.
 */
public class PagePreview extends JComponent {

	private final PagePreviewModel model;

	public PagePreview(PagePreviewModel model) {
		this.model = model;
		setPreferredSize(new Dimension(300, 400));
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	/** Draws the page anew. */
	public void refresh() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		Component page = model.getPage();
		// The guard skips painting while there is no page or it has no size yet, which would
		// otherwise divide by zero in the scale.
		if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0) {
			return;
		}
		// Example: a 300x400 preview and a 600x1000 page give min(0.5, 0.4) = 0.4, so the page is
		// drawn 240x400 and a white band remains on the right.
		double scale = Math.min((double) getWidth() / page.getWidth(), (double) getHeight() / page.getHeight());
		// A copy of the Graphics keeps the scale from leaking into other painting; it is disposed
		// in the finally block.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.scale(scale, scale);
			page.paint(g2);
		} finally {
			g2.dispose();
		}
	}
}
