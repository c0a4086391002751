package ch.talterio.jastine.print.qr;

import A.A.A.C;

import ch.talterio.jastine.barcode.BarcodeBuilder;
import ch.talterio.jastine.barcode.BarcodeGenerator;
import ch.talterio.jastine.barcode.BarcodeEncoder;
import ch.talterio.jastine.barcode.BarcodePayload;
import ch.talterio.jastine.barcode.EncodingMode;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.print.BarcodePrinter;
import ch.talterio.jastine.print.TaxPageable;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * The printer of program 003's cover letter: its head fields, the 2D barcode's segments ({@link BarcodePrinter}) and,
 * at the top right of the first page, the QR code the program set up (BarcodeGenerator: its renderer
 * writes the head data and the return's barcode XML, deflated and as Base64 text).
 */
public class QrCodePrinter extends BarcodePrinter {

	private static final Logger LOG = Logger.getLogger(QrCodePrinter.class);

	/** Pixels of a module in the QR code's image, and its size when printed (form units). */
	static final int MODULE_PIXELS = 4;
	static final double MODULE = 1.2;

	@Override
	public void print(TaxPageable pageable, Graphics2D g, PageFormat format, ChangeNotifier formWindow, int page, int index) {
		// the page's own fields (the head: the taxpayer's name and number), which the print document leaves to this printer
		for (java.util.Iterator i = formWindow.iterateOtherComponents(); i.hasNext();) {
			pageable.printItem((ch.talterio.jastine.form.item.FormItem) i.next(), g, format, 0);
		}
		// The barcode segments print on every page; the QR code below only on page 1.
		super.print(pageable, g, format, formWindow, page, index);
		Class renderer = BarcodeGenerator.getInstance().getQrCodeRenderer();
		String xml = BarcodeBuilder.getInstance().getXmlText();
		// Missing renderer or XML skips the QR code. Failures below are logged, never thrown, so
		// the rest of the page still prints.
		if (page != 1 || renderer == null || xml == null) {
			return;
		}
		try {
			// a return's XML outgrows a QR code's text: its data deflated (the payload's compressed mode), as Base64 text
			BarcodePayload payload = new BarcodePayload();
			payload.setEncodingMode(EncodingMode.COMPRESSED);
			((BarcodeEncoder) renderer.newInstance()).encode(payload, xml);
			BufferedImage qr = C.A(Base64.getEncoder().encodeToString(payload.getBinaryData()), C._B.B).E(MODULE_PIXELS, 4);
			// With no image, only a warning is logged and the page prints without the QR code.
			if (qr == null) {
				LOG.warn("the QR code's data do not fit in a QR code");
				return;
			}
			// Integer division runs first. A 148-pixel image is 37 modules and prints 44 units
			// wide (37 × 1.2 = 44.4, cut to 44).
			int size = (int) (qr.getWidth() / MODULE_PIXELS * MODULE);
			// The imageable width divided by TaxPageable's scale, minus the size, puts the code
			// flush right at the top.
			g.drawImage(qr, (int) (format.getImageableWidth() / TaxPageable.getScale()) - size, 0, size, size, null);
		} catch (Exception e) {
			LOG.error("QR code not printed", e);
		}
	}
}
