package ch.talterio.jastine.model;

/**
 * A row registered with a document as depending on it (rows of read-only forms,
 * {@link Document2#addDependent(Row)}); removed again through its holder.
 */
public interface Dependent {

	/** The dependent row. */
	Row getTarget();

	/** The document the row is registered with. */
	Document2 getHolder();
}
