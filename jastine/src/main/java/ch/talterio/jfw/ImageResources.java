/*
 * Works like ImageLoader but keeps a separate, lazily created singleton of its own; getImageUrl
 * delegates to the inherited getResource lookup.
 */
package ch.talterio.jfw;

/**
 * Another name of the resource lookup {@link ResourceLoader}.
 */
public class ImageResources extends ResourceLoader {

	private static ImageResources instance;

	protected ImageResources() {
	}

	public static synchronized ImageResources getInstance() {
		if (instance == null) {
			instance = new ImageResources();
		}
		return instance;
	}

	public static ImageResources instance() {
		return getInstance();
	}

	public java.net.URL getImageUrl(String name) {
		return getResource(name);
	}
}
