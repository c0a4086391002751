package ch.talterio.model.resources;

/**
 * Anchor of the vs.nat program data: its texts (ModelResources.properties), images and tax
 * model files lie next to this class.
 */
public final class ModelResources {

	/**
	 * Private: the class serves only as a location, never as an object.
	 */
	private ModelResources() {
	}
}
