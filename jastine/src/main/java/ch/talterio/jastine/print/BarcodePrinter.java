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
 * (TaxManager.loadModel), three on a page, one under the other at their print scale (smaller where
 * the page would not hold them).
 */
public class BarcodePrinter implements FormPrinter {

	/** Where the first segment of a page stands (form units, below the page's title and head fields). */
	static final int LEFT = 60;
	static final int TOP = 170;
	static final int GAP = 10;
	static final int PER_PAGE = 3;

	/** @return the pages the rendered segments need, three a page (at least the one page) */
	public int countSheets() {
		// Ceiling division: 7 segments give (7 + 2) / 3 = 3 pages. With none there is still one
		// page.
		return Math.max(1, (BarcodeBuilder.getInstance().getImageCount() + PER_PAGE - 1) / PER_PAGE);
	}

	public void print(TaxPageable pageable, Graphics2D g, PageFormat format, ChangeNotifier formWindow, int page, int index) {
		List images = BarcodeBuilder.getInstance().getImages();
		// page is 1-based, so page 2 draws segments 3 to 5, counted from 0.
		int first = (page - 1) * PER_PAGE;
		int end = images == null ? 0 : Math.min(images.size(), page * PER_PAGE);
		// made smaller alike where the page's segments would not fit under its head fields
		double total = 0;
		for (int i = first; i < end; i++) {
			// Height in form units is the image height over its vertical scale. A gap is counted
			// after every segment, the last included.
			total += ((BarcodeImage) images.get(i)).getHeight() / ((BarcodeImage) images.get(i)).getVerticalScale() + GAP;
		}
		// One factor for all segments of the page, never enlarging. For example, 600 units free
		// below TOP and 800 needed give 0.75.
		double fit = Math.min(1.0, (format.getImageableHeight() / TaxPageable.getScale() - TOP) / total);
		double y = TOP;
		for (int i = first; i < end; i++) {
			BarcodeImage image = (BarcodeImage) images.get(i);
			double height = image.getHeight() / image.getVerticalScale() * fit;
			g.drawImage(image, LEFT, (int) y, (int) (image.getWidth() / image.getHorizontalScale() * fit), (int) height, null);
			y += height + GAP * fit;
		}
	}
}
