package ch.talterio.jastine.model;

/**
 * Per-element helper object of a data element (see {@link DataElement#getHelper()}); it holds no
 * state of its own yet.
 */
public class ElementHelper {

	/**
	 * Has no fields, so creating one has no side effects.
	 */
	public ElementHelper() {
	}
}
