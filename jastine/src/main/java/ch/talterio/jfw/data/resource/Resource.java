package ch.talterio.jfw.data.resource;

/**
 * The data source a form instance is loaded from and saved to.
 */
public interface Resource {

	/**
	 * The current state of the resource: resources are live objects that hold no copy of their
	 * data, so the resource itself (null stays null).
	 */
	static Resource refresh(Resource resource) {
		// Returns its argument unchanged; nothing is reloaded here.
		return resource;
	}
}
