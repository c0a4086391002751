package ch.talterio.jastine.defaults;

/**
 * Anchor of the framework's default resources (texts and images of the forms); registered as the default bundle by TaxManager.
 */
public final class DefaultResourceLocation {

	/**
	 * No instances can be made; the class serves only as a fixed anchor for its resources.
	 */
	private DefaultResourceLocation() {
	}
}
