package ch.talterio.jastine.pub.gr.jur.images;

/**
 * Anchor of the program's images: the resource loader looks for the icons in this class's package.
 */
public final class ImageAnchor {
	/**
	 * Never instantiated; only the class's package serves as the lookup location.
	 */
	private ImageAnchor() {
	}
}
