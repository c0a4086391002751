package ch.talterio.jastine.data;

/** A document of a sub-application, with the root element of its data. */
public interface DocumentInstance {

	/**
	 * Entry to the document's data; all its elements hang below this root.
	 */
	DataElement getRoot();
}
