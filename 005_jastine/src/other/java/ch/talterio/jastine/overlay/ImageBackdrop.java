package ch.talterio.jastine.overlay;

import ch.talterio.jfw.ResourceCatalog;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Shared static state: one 48 by 48 scratch and output canvas for every field, so calls are
 * expected in order from a single thread: setSource, then createScratchGraphics, then
 * paintOverlay.
 */
public class ImageBackdrop {

	/** extents. */
	private static final int
		WIDTH = 48,
		HEIGHT = WIDTH;

	/** 32-bit workspace. */
	private static final BufferedImage scratchImage;

	/** 32-bit output canvas. */
	private static final BufferedImage outputImage;
	private static final Graphics2D outputGraphics;
	private static final int[] outputPixels;

	/** all of our Images, loaded by name. */
	private static final Map imageCache;

	/** the image to show and the color to tint it with. */
	private static String source;
	private static int tintColor;

	/** where to paint the image. */
	private static int
		offsetX,
		offsetY,
		drawWidth,
		drawHeight;

	/** the last-known source. */
	private static String lastSource;
	private static int lastWidth, lastHeight;

	// prepare our global image caches
	static {
		// allocate the workspaces
		scratchImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		outputImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);

		// get access to the buffer pixels
		outputGraphics = outputImage.createGraphics();
		// Writing to this array changes outputImage directly, so clearing it needs no per-pixel
		// setRGB.
		outputPixels = ((DataBufferInt) outputImage.getRaster().getDataBuffer()).getData();

		// prepare the output canvas
		outputGraphics.setRenderingHint(
				RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		outputGraphics.setRenderingHint(
				RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);

		// let the images cache themselves
		imageCache = new HashMap();
	}

	/**
	 * Must run before each paint; offsets and draw size come from the parent's container at this
	 * moment.
	 */
	public static void setSource(String source, JComponent parent, int tintColor) {
		ImageBackdrop.source = source;
		ImageBackdrop.tintColor = tintColor;

		// update right now
		updateBounds(parent);
	}

	private static void updateBounds(JComponent parent) {
		final Component container;
		final boolean leftAligned;
		final int containerWidth, containerHeight;

		container = (null == parent ? null : parent.getParent());

		if (null != container && null != parent) {
			// The 6 is a 3-pixel inset on each side. Example: a 200 by 30 container gives a 24 by
			// 24 draw area at 3,3.
			containerWidth = container.getWidth() - 6;
			containerHeight = container.getHeight() - 6;

			// start with a 3 pixel inset, sized by the container height
			offsetX = offsetY = 3;
			// The size follows the container height, then is cut to the container width and to the
			// 48-pixel canvas.
			drawWidth = drawHeight = containerHeight;

			// but don't go crazy
			drawWidth = (drawWidth > containerWidth ? containerWidth : drawWidth);

			// and do not exceed the bounds
			drawWidth = (drawWidth > WIDTH ? WIDTH : drawWidth);
			drawHeight = (drawHeight > HEIGHT ? HEIGHT : drawHeight);

			// if the text field is left-aligned
			leftAligned = (parent instanceof JTextField ? (((JTextField)parent).getHorizontalAlignment() == JTextField.LEFT || ((JTextField)parent).getHorizontalAlignment() == JTextField.LEADING) : false);
			// A left-aligned text would sit under the image, so the image moves to the far edge:
			// width 200 and draw width 24 give offsetX 173.
			if (leftAligned) {
				// trailing edge, then
				offsetX = container.getWidth() - offsetX - drawWidth;
			}
		} else {
			// nothing is visible
			offsetX = offsetY = drawWidth = drawHeight = 0;
		}
	}

	public static Graphics2D createScratchGraphics() {
		final Graphics2D g2d;

		// compute where the canvas will be located
		g2d = scratchImage.createGraphics();
		// and translate that canvas, too
		g2d.translate(-offsetX, -offsetY);

		return g2d;
	}

	private static BufferedImage renderSource() {
		Image image;
		final URL url;

		// enforce caching
		if (lastSource != source || lastWidth != drawWidth || lastHeight != drawHeight) {
			lastSource = source;
			lastWidth = drawWidth;
			lastHeight = drawHeight;

			// attempt to locate the image
			image = (Image) imageCache.get(source);
			if (null == image) {
				// Toolkit loads asynchronously, so the first paint may draw a partly loaded or
				// empty image; the cache keeps the same Image for later paints.
				url = ResourceCatalog.getDefault().getResourceUrl(source);

				image = Toolkit.getDefaultToolkit().getImage(url);
				Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
				imageCache.put(source, image);
			}

			// reset the canvas to be totally transparent
			for (int i = outputPixels.length - 1; i >= 0; --i)
				outputPixels[i] = 0x00000000;

			// paint the image; if it is not fully loaded yet, redraw on the next paint
			if (!outputGraphics.drawImage(image, 0, 0, drawWidth, drawHeight, null))
				lastSource = null;
		}

		return outputImage;
	}

	/**
	 * Returns without painting when the area is empty, which covers a missing parent or a
	 * zero-sized container.
	 */
	public static void paintOverlay(Graphics2D g2d) {
		final BufferedImage srcImage;
		int dit, es, vull, zwei;

		// do keep from getting confused
		if (drawWidth < 1 || drawHeight < 1)
			return;

		// always get the source once to avoid peeking at the image repeatedly
		srcImage = renderSource();

		// map the target area, too; the scratch graphics are already translated
		dit = 0;
		es = 0;
		vull = (dit + drawWidth) - 1;
		zwei = (es + drawHeight) - 1;

		//
		// the drawWidth x drawHeight source image maps onto the scratch area (dit, es)-(vull, zwei)
		//

		// bind the drawing area by the canvas
		final int w, h;
		// Clamping keeps getRGB and setRGB inside the 48-pixel scratch even if the draw area
		// grows.
		w = scratchImage.getWidth();
		h = scratchImage.getHeight();

		// prepare the region to use
		dit = (dit < 0 ? 0 : dit >= w ? w - 1 : dit);
		es = (es < 0 ? 0 : es >= h ? h - 1 : es);
		vull = (vull < 0 ? 0 : vull >= w ? w - 1 : vull);
		zwei = (zwei < 0 ? 0 : zwei >= h ? h - 1 : zwei);

		// make sure our region isn't messed up
		if (dit > vull || es > zwei)
			return;

		//
		// overview of the algorithm:
		//
		//  1. the source image is scaled to the drawing area (see renderSource)
		//
		//  2. the caller paints the background into the scratch area (see createScratchGraphics)
		//
		//  3. each scratch pixel that equals the tint color, ignoring some low-order ("unimportant")
		//     bits, is replaced by the source pixel blended over the tint color by the source alpha
		//
		//  4. the scratch area is copied to the target graphics
		//
		final int _a = 0xff000000;
		final int _r = 0x00ff0000;
		final int _g = 0x0000ff00;
		final int _b = 0x000000ff;
		final int tintRed, tintGreen, tintBlue;
		// Scratch pixels read by getRGB are always opaque ARGB, so the tint is made opaque to
		// compare alike.
		final int tintFilter;	// the tint, fully opaque
		int aDest, rDest, gDest, bDest;
		int pixelDest;
		int iDest = 0, jDest = 0;
		int aSrc, rSrc, gSrc, bSrc;
		int pixelSrc;
		final int alphaDest;

		// force the tint opaque
		tintFilter = tintColor | _a;

		// extract the tint color parts
		tintRed = (tintColor & _r) >> 16;
		tintGreen = (tintColor & _g) >> 8;
		tintBlue = (tintColor & _b);

		// the tint without its low-order bits, for fast masking
		alphaDest = (tintFilter & ~0x00070707);

		// our output starts at the origin (no translation is done)
		for (int y = es; y <= zwei; ++y, ++jDest) {
			iDest = 0;
			for (int x = dit; x <= vull; ++x, ++iDest) {
				// pull the background pixel
				pixelDest = scratchImage.getRGB(x, y);

				// compare the values, ignoring the "unimportant" bits
				if ((pixelDest & ~0x00070707) == alphaDest) {
					// pull the appropriate source pixel
					pixelSrc = srcImage.getRGB(iDest, jDest);

					// Unsigned shift, so alpha runs 0 to 255 and not negative.
					aSrc = (pixelSrc & _a) >>> 24;

					if (0 == aSrc) {
						// transparent source pixel: keep the background
					} else if (255 == aSrc) {
						// opaque source pixel: copy it
						scratchImage.setRGB(x, y, pixelSrc);
					} else {
						// pull the source color parts
						rSrc = (pixelSrc & _r) >> 16;
						gSrc = (pixelSrc & _g) >> 8;
						bSrc = (pixelSrc & _b);

						// mix in the two colors based on the aSrc
						aDest = 255 - aSrc;

						// perform the mixing
						pixelSrc = _a
							| (((rDest = rSrc * aSrc + tintRed * aDest) >> 8) << 16)
							| (((gDest = gSrc * aSrc + tintGreen * aDest) >> 8) << 8)
							| ((bDest = bSrc * aSrc + tintBlue * aDest) >> 8);

						// write this back into the image
						scratchImage.setRGB(x, y, pixelSrc);
					}
				}
			}
		}

		// copy the scratch area onto the target
		g2d.drawImage(scratchImage, offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight, 0, 0, drawWidth, drawHeight, null);
	}
}
