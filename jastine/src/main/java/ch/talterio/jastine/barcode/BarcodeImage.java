package ch.talterio.jastine.barcode;

import java.awt.image.BufferedImage;

/**
 * A rendered barcode image with the scales it is printed at (it is drawn at a multiple of the
 * print resolution and scaled down when printed).
 */
public class BarcodeImage extends BufferedImage {

	/**
	 * Both scales start at 1.0, meaning no scaling until whoever renders the image sets them.
	 */
	private double horizontalScale = 1.0;
	private double verticalScale = 1.0;

	public BarcodeImage(int width, int height, int imageType) {
		super(width, height, imageType);
	}

	public double getHorizontalScale() {
		return horizontalScale;
	}

	public void setHorizontalScale(double horizontalScale) {
		this.horizontalScale = horizontalScale;
	}

	public double getVerticalScale() {
		return verticalScale;
	}

	public void setVerticalScale(double verticalScale) {
		this.verticalScale = verticalScale;
	}
}
