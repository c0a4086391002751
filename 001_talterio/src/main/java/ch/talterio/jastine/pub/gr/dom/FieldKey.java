package ch.talterio.jastine.pub.gr.dom;

/**
 * A field of the tax return as it is named in the saved XML (the id of its DataElement) and in the
 * model (the element of StaticElements): both by the field's name, e.g. "MDT_CName".
 */
public class FieldKey {

	private final String name;

	/**
	 * Both getters return this one name, so a field whose XML id differs from its model name
	 * cannot be expressed.
	 */
	public FieldKey(String name) {
		this.name = name;
	}

	/** The id of the field's DataElement in the XML. */
	public String getXmlName() {
		return name;
	}

	/** The name of the field's element in the model. */
	public String getElementName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
