package ch.talterio.jastine.bundle;

/**
 * Anchor of the form texts bundle (FormResources.properties next to it); registered by TaxManager.
 */
public final class FormResources {

	/**
	 * Never instantiated; the class only marks where the bundle lives.
	 */
	private FormResources() {
	}
}
