package ch.talterio.jfw;

/**
 * Another name of the resource lookup {@link ResourceLoader} (part 003's upload steps: getImage(name)).
 */
public class IconLoader extends ResourceLoader {

	private static IconLoader instance;

	protected IconLoader() {
	}

	public static synchronized IconLoader getInstance() {
		// Created on the first call under the class lock, so concurrent first calls share one
		// instance.
		if (instance == null) {
			instance = new IconLoader();
		}
		return instance;
	}
}
