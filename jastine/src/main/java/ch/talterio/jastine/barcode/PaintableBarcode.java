package ch.talterio.jastine.barcode;

import java.awt.Graphics2D;

/** A barcode that paints itself and knows its size once painted (BarcodeBuilder.renderPaintable). */
public interface PaintableBarcode {

	/**
	 * Must run before getWidth and getHeight report the painted size.
	 */
	void paint(Graphics2D g);

	int getWidth();

	int getHeight();
}
