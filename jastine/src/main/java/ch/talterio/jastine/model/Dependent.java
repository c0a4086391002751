package ch.talterio.jastine.model;

/**
 * A row registered with a document as depending on it (rows of read-only forms,
 * {@link FormModel#addDependent(Row)}); removed again through its holder.
 */
public interface Dependent {

	/** The dependent row. */
	Row getTarget();

	/** The document the row is registered with. */
	FormModel getHolder();
}
