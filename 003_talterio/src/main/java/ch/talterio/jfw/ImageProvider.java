package ch.talterio.jfw;

/**
 * Another name of the resource lookup {@link ResourceLoader} (part 003's upload steps: getImage(name)).
 */
public class ImageProvider extends ResourceLoader {

	private static ImageProvider instance;

	protected ImageProvider() {
	}

	public static synchronized ImageProvider getInstance() {
		// Created on the first call under the class lock, so concurrent first calls share one
		// instance.
		if (instance == null) {
			instance = new ImageProvider();
		}
		return instance;
	}
}
