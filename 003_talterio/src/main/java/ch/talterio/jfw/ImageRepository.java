package ch.talterio.jfw;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

/** Images of the program by file name (resources ch/talterio/jfw/images/); a missing one is blank. */
public class ImageRepository {

	private static final ImageRepository INSTANCE = new ImageRepository();

	public static ImageRepository getInstance() {
		return INSTANCE;
	}

	public Image getImage(String name) {
		URL url = ImageRepository.class.getResource("images/" + name);
		// A missing resource gives a transparent 16x16 image instead of null. Toolkit images load
		// lazily, so an image may still be incomplete when returned.
		return url == null ? new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB) : Toolkit.getDefaultToolkit().getImage(url);
	}
}
