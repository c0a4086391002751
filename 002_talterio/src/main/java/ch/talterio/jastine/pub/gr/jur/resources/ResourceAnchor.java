package ch.talterio.jastine.pub.gr.jur.resources;

/**
 * Anchor of the program's text resources: the resource loader looks for the bundles in this
 * class's package.
 */
public final class ResourceAnchor {
	/**
	 * Never instantiated; only the class's package locates the bundles.
	 */
	private ResourceAnchor() {
	}
}
