package ch.talterio.taxmodel.validation.resources;

/**
 * Anchor of the validation texts: the resource loader looks for them in this class's package.
 */
public final class ValidationResources {
	/**
	 * Never instantiated: the class only marks the package where the texts are found.
	 */
	private ValidationResources() {
	}
}
