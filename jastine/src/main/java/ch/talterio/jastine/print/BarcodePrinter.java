package ch.talterio.jastine.print;

import ch.talterio.jastine.barcode.BarcodeBuilder;
import ch.talterio.jastine.barcode.BarcodeImage;
import ch.talterio.jastine.gui.ChangeNotifier;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.util.List;

/**
 * The printer of a barcode form (named by the model data as the form's printer class): its pages
 * carry the 2D barcode of the return, the segments the barcode builder rendered for this print
 * (TaxManager.loadModel), three on a page, one under the other at their print scale.
 */
public class BarcodePrinter implements FormPrinter {

	/** Where the first segment of a page stands (form units, below the page's title). */
	static final int LEFT = 60;
	static final int TOP = 90;
	static final int GAP = 10;
	static final int PER_PAGE = 3;

	public int countSheets() {
		return 1;
	}

	public void print(TaxPageable pageable, Graphics2D g, PageFormat format, ChangeNotifier formWindow, int page, int index) {
		List images = BarcodeBuilder.getInstance().getImages();
		int y = TOP;
		for (int i = (page - 1) * PER_PAGE; images != null && i < Math.min(images.size(), page * PER_PAGE); i++) {
			BarcodeImage image = (BarcodeImage) images.get(i);
			int width = (int) Math.round(image.getWidth() / image.getHorizontalScale());
			int height = (int) Math.round(image.getHeight() / image.getVerticalScale());
			g.drawImage(image, LEFT, y, width, height, null);
			y += height + GAP;
		}
	}
}
