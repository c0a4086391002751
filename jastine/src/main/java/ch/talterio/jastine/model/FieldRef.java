package ch.talterio.jastine.model;

/**
 * A name derived from another field name ({@link FieldName#getFieldRef(String)}): the same path
 * with another last part, e.g. the member of a form next to it.
 */
public class FieldRef extends FieldName {

	/**
	 * Only the type differs; equality and hashing go by the text alone.
	 */
	public FieldRef(String name) {
		super(name);
	}
}
