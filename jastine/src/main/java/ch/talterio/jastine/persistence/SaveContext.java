package ch.talterio.jastine.persistence;

/**
 * The standard save format: the tax model as Xml in the encrypted tax file.
 */
public class SaveContext implements Format {

	/**
	 * Holds no state; an instance only marks the standard format.
	 */
	public SaveContext() {
	}
}
