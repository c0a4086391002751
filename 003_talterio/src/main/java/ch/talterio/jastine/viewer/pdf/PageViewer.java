package ch.talterio.jastine.viewer.pdf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows one page of a {@link PdfSource}: fitted to the viewer (FIT_PAGE) or zoomed, and moved by
 * scrolling or dragging.
 */
public class PageViewer extends JComponent {

	private static final long serialVersionUID = 1L;

	public enum ViewMode {
		FIT_PAGE, ZOOM
	}

	private PdfSource source;
	private int page;
	private ViewMode mode = ViewMode.FIT_PAGE;
	private float zoom = 1f;
	private int offsetX, offsetY;
	private BufferedImage image;

	public void setSource(PdfSource source) {
		this.source = source;
		image = null;
		repaint();
	}

	public void setViewMode(ViewMode mode) {
		this.mode = mode;
		// A mode change resets zoom and offsets, so the new mode starts at the fitted, unscrolled
		// page.
		zoom = 1f;
		offsetX = offsetY = 0;
		image = null;
		repaint();
	}

	/** @param page 0-based */
	public void setPage(int page) {
		this.page = page;
		offsetX = offsetY = 0;
		image = null;
		repaint();
	}

	/** Zooms in (negative rotation) or out by wheel steps. */
	public void zoom(double rotation) {
		mode = ViewMode.ZOOM;
		// Each wheel step multiplies the zoom by 0.9: rotation -1 gives zoom / 0.9 (about 1.11x),
		// rotation 2 gives 0.81x. The result is kept between 0.25 and 4.
		zoom = (float) Math.max(0.25, Math.min(4, zoom * Math.pow(0.9, rotation)));
		image = null;
		repaint();
	}

	/** Scrolls down (positive) or up by wheel steps. */
	public void scroll(double rotation) {
		// One wheel step moves 30 pixels vertically; scrollBy takes dy first, then dx.
		scrollBy((int) (rotation * 30), 0);
	}

	public void scrollBy(int dy, int dx) {
		offsetY += dy;
		offsetX += dx;
		repaint();
	}

	public boolean hasImage() {
		return image() != null;
	}

	/** The size of the drawn page. */
	public Dimension getImageSize() {
		BufferedImage i = image();
		return i == null ? new Dimension(0, 0) : new Dimension(i.getWidth(), i.getHeight());
	}

	private BufferedImage image() {
		// The page is only drawn once the component has a width and the page exists; the result is
		// kept until the source, page, mode or zoom changes.
		if (image == null && source != null && getWidth() > 0 && page < source.getPageCount()) {
			BufferedImage probe = source.getPage(page, 1f);
			if (probe != null) {
				// The page is first drawn at scale 1 to measure it, then at the scale that fits it
				// whole. For example, a 612x792 page in a 306x600 viewer gives min(0.5, 0.757) =
				// 0.5.
				float fit = Math.min(getWidth() / (float) probe.getWidth(), getHeight() / (float) probe.getHeight());
				image = source.getPage(page, fit * (mode == ViewMode.FIT_PAGE ? 1f : zoom));
			}
		}
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage i = image();
		if (i != null) {
			// Positive offsets move the page left and up; they are not bounded here.
			g.drawImage(i, -offsetX, -offsetY, null);
		}
	}
}
