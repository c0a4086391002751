package ch.talterio.jastine.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import ch.talterio.jfw.error.FrameworkException;

/**
 * Turns an image file (bmp, jpg, png, tif ...) into a one-page PDF: the image on an A4 page, scaled down to fit
 * inside a margin, centred.
 */
public class PdfConverter {

	private static final float MARGIN = 20;

	/**
	 * @param image the image file
	 * @param temporary true: the PDF is a temporary file (deleted at exit), else it is written next to the image
	 * @return the PDF
	 */
	public File convert(File image, boolean temporary) throws FrameworkException {
		try {
			BufferedImage picture = ImageIO.read(image);
			if (picture == null) {
				throw new FrameworkException("no image: " + image, null);
			}
			String name = image.getName();
			int dot = name.lastIndexOf('.');
			// Requiring dot > 0 keeps a name like ".png" whole instead of giving an empty base.
			String base = dot > 0 ? name.substring(0, dot) : name;
			File pdf;
			if (temporary) {
				pdf = File.createTempFile(base + "_", ".pdf");
				pdf.deleteOnExit();
			} else {
				// Replaces any PDF of the same base name next to the image. A bare file name with
				// no parent lands in the working directory.
				pdf = new File(image.getParentFile(), base + ".pdf");
			}
			try (PDDocument doc = new PDDocument()) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				PDImageXObject xobject = LosslessFactory.createFromImage(doc, picture);
				float width = page.getMediaBox().getWidth() - 2 * MARGIN;
				float height = page.getMediaBox().getHeight() - 2 * MARGIN;
				// The cap at 1 keeps small images at their size; only large ones shrink. A4 is
				// about 595×842 pt, so the area is 555×802. A 1110×802 image then gets scale 0.5
				// and is drawn 555×401.
				float scale = Math.min(1f, Math.min(width / picture.getWidth(), height / picture.getHeight()));
				float w = picture.getWidth() * scale;
				float h = picture.getHeight() * scale;
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					// Half of the unused width and height is added to the margin, which centres
					// the image in both directions.
					content.drawImage(xobject, MARGIN + (width - w) / 2, MARGIN + (height - h) / 2, w, h);
				}
				doc.save(pdf);
			}
			return pdf;
		} catch (IOException | OutOfMemoryError e) {
			throw new FrameworkException("image not converted: " + image, e);
		}
	}
}
