package ch.talterio.jfw;

import java.net.URL;

/**
 * The resource lookup {@link ResourceLoader} under the name part 003 uses: its calls go to the
 * one {@link ResourceLoader#getInstance() resource loader}.
 */
public class ResourceRegistry {

	/**
	 * Only the instance is stored here; all state lives in the one ResourceLoader.
	 */
	private static ResourceRegistry instance;

	protected ResourceRegistry() {
	}

	public static synchronized ResourceRegistry getInstance() {
		if (instance == null) {
			instance = new ResourceRegistry();
		}
		return instance;
	}

	/** Registers the texts (and resources) next to the anchor class. */
	public void addResources(Class anchor) {
		// This registers the class both as a text bundle and as an image anchor.
		ResourceLoader.getInstance().addBundle(anchor);
	}

	/** Registers the images next to the anchor class. */
	public void addGuiResources(Class anchor) {
		// This registers an image anchor only; no texts are looked up next to it.
		ResourceLoader.getInstance().registerImageAnchor(anchor);
	}

	public URL getImage(String name) {
		return ResourceLoader.getInstance().getImage(name);
	}
}
