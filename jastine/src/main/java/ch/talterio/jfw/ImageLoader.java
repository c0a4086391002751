/*
 * Keeps its own lazily created singleton, so getInstance returns an ImageLoader; getImageUrl just
 * delegates to the inherited getResource.
 */
package ch.talterio.jfw;

/**
 * Another name of the resource lookup {@link ResourceLoader}.
 */
public class ImageLoader extends ResourceLoader {

	private static ImageLoader instance;

	protected ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public static ImageLoader instance() {
		return getInstance();
	}

	public java.net.URL getImageUrl(String name) {
		return getResource(name);
	}
}
