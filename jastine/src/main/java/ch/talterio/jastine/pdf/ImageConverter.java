package ch.talterio.jastine.pdf;

import ch.talterio.jfw.error.JfwException;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Turns scanned images into PDF pages: upright according to their EXIF orientation, rotated by
 * the user, and placed on an A4 page.
 */
public class ImageConverter {

	/** Orientation of the A4 page the image is placed on. */
	public enum Orientation {
		PORTRAIT, LANDSCAPE
	}

	/** Clockwise rotation applied to an image. */
	public enum RotationAngle {
		UNROTATED(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

		private final int degrees;

		RotationAngle(int degrees) {
			this.degrees = degrees;
		}

		public int getDegrees() {
			return degrees;
		}
	}

	/** Margin around the image on the page, in points. */
	private static final float MARGIN = 28f;

	/**
	 * Rotates the image as its EXIF orientation tag says, so that it is shown upright. Images
	 * without the tag are returned unchanged.
	 */
	public BufferedImage correctOrientation(BufferedImage image, File imageFile)
			throws IOException, MetadataException, ImageProcessingException {
		// A null image is returned as null before the file's metadata is read.
		if (image == null) {
			return null;
		}
		Metadata metadata = ImageMetadataReader.readMetadata(imageFile);
		ExifIFD0Directory exif = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		if (exif == null || !exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
			return image;
		}
		// Only the three pure EXIF rotations are corrected; every other value, mirrored ones
		// included, leaves the image unchanged.
		switch (exif.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
		case 3:
			return rotateImage(image, 180);
		case 6:
			return rotateImage(image, 90);
		case 8:
			return rotateImage(image, 270);
		default:
			return image;
		}
	}

	/**
	 * @param degrees clockwise: 0, 90, 180 or 270
	 */
	public BufferedImage rotateImage(BufferedImage image, int degrees) {
		// Any angle, even a negative one, becomes 0 to 3 quarter turns: -90 gives 270 and so 3. An
		// angle that is not a multiple of 90 rounds down, so 100 gives 1.
		int quarter = ((degrees % 360) + 360) % 360 / 90;
		if (quarter == 0) {
			// Returns the same instance, not a copy.
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// Odd quarter turns swap the sides: a 400x300 image turned 90 degrees becomes 300x400.
		boolean swap = quarter % 2 == 1;
		// BufferedImage cannot be created with TYPE_CUSTOM, so such images are drawn into RGB,
		// which has no alpha.
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType();
		BufferedImage rotated = new BufferedImage(swap ? h : w, swap ? w : h, type);
		AffineTransform t = new AffineTransform();
		// The transforms act on the image in reverse order. The source centre moves to the origin,
		// is turned, then moves to the centre of the new image.
		t.translate(rotated.getWidth() / 2.0, rotated.getHeight() / 2.0);
		t.quadrantRotate(quarter);
		t.translate(-w / 2.0, -h / 2.0);
		Graphics2D g = rotated.createGraphics();
		g.drawImage(image, t, null);
		g.dispose();
		return rotated;
	}

	/** Writes the image to a new temporary PNG file. */
	public File writeTempFile(BufferedImage image) throws IOException {
		// The file is not marked for deletion; the caller owns it.
		File file = File.createTempFile("image", ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	/**
	 * Writes the image as the single page of a PDF file, scaled to fit an A4 page and centred.
	 * 
	 * @param jpegCompression true to store the image JPEG-compressed, false to store it lossless
	 */
	public void convertToPdf(File imageFile, File pdfFile, boolean jpegCompression, Orientation orientation)
			throws IOException, JfwException {
		// ImageIO.read returns null when no reader knows the format.
		BufferedImage image = ImageIO.read(imageFile);
		if (image == null) {
			throw new JfwException("Not a readable image: " + imageFile);
		}
		PDRectangle a4 = PDRectangle.A4;
		// Landscape swaps A4's width and height.
		PDRectangle box = orientation == Orientation.LANDSCAPE ? new PDRectangle(a4.getHeight(), a4.getWidth()) : a4;
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(box);
			document.addPage(page);
			PDImageXObject pdImage = jpegCompression ? JPEGFactory.createFromImage(document, image)
					: LosslessFactory.createFromImage(document, image);
			float maxW = box.getWidth() - 2 * MARGIN;
			float maxH = box.getHeight() - 2 * MARGIN;
			// The cap at 1 keeps small images from being enlarged, so one pixel is one point. On
			// A4 portrait, maxW is about 539: a 2000x1000 image scales by about 0.27 to about
			// 539x270.
			float scale = Math.min(1f, Math.min(maxW / image.getWidth(), maxH / image.getHeight()));
			float w = image.getWidth() * scale;
			float h = image.getHeight() * scale;
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.drawImage(pdImage, (box.getWidth() - w) / 2, (box.getHeight() - h) / 2, w, h);
			}
			document.save(pdfFile);
		} catch (OutOfMemoryError e) {
			throw new JfwException("Image too large: " + imageFile, e);
		}
	}
}
