package ch.talterio.jastine.pub.resources;

/**
 * Anchor of the pub texts and images: PubResources.properties and the images lie next to this
 * class; JstPubLifecycle registers it with the ResourceLoader.
 */
public final class PubResources {

	/**
	 * Private: the class only serves as an anchor for its resources and is never instantiated.
	 */
	private PubResources() {
	}
}
