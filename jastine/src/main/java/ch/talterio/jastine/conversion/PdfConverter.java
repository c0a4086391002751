package ch.talterio.jastine.conversion;

import ch.talterio.jastine.pdf.ImageConverter;
import ch.talterio.jfw.error.JfwException;

import java.io.File;
import java.io.IOException;

/**
 * Converts an image file (bmp, jpg, png, tif ...) into a one-page PDF in the temporary directory,
 * for attachments (001, 002).
 */
public class PdfConverter {

	/**
	 * @param jpegCompression true to store the image JPEG-compressed
	 * @return the new PDF file (deleted when the program ends)
	 */
	public File convert(File imageFile, boolean jpegCompression) throws JfwException {
		try {
			String name = imageFile.getName();
			// Drops only the last extension: "scan.page.png" gives the prefix "scan.page_"; a name
			// with no dot after its first character stays whole.
			int dot = name.lastIndexOf('.');
			File pdf = File.createTempFile((dot > 0 ? name.substring(0, dot) : name) + "_", ".pdf");
			// Registered before converting, so the file of a failed conversion is also removed at
			// exit.
			pdf.deleteOnExit();
			new ImageConverter().convertToPdf(imageFile, pdf, jpegCompression, ImageConverter.Orientation.PORTRAIT);
			return pdf;
		} catch (IOException e) {
			// Only IOException is wrapped; anything else from the converter passes through as it
			// is.
			throw new JfwException("cannot convert " + imageFile, e);
		}
	}
}
