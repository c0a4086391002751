/*
 * Keeps its own singleton apart from ResourceLoader's, but its lookups read ResourceLoader's
 * static lists, so both see the same anchors.
 */
package ch.talterio.jfw;

/**
 * Another name of the resource lookup {@link ResourceLoader}.
 */
public class ResourceLocator extends ResourceLoader {

	private static ResourceLocator instance;

	protected ResourceLocator() {
	}

	public static synchronized ResourceLocator getInstance() {
		if (instance == null) {
			instance = new ResourceLocator();
		}
		return instance;
	}

	public static ResourceLocator instance() {
		return getInstance();
	}
}
