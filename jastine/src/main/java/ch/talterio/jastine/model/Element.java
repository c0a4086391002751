package ch.talterio.jastine.model;

/**
 * An element of a table: a row or a cell (see {@link RecordTable}).
 */
public interface Element extends ModelNode {

	/** Clears the element's value(s). */
	void reset();

	/** True if the element holds a validation message. */
	default boolean hasErrors() {
		// Only data elements carry a message, so any other element never reports errors.
		return this instanceof DataElement && ((DataElement) this).getMessage() != null;
	}

	/** Part 003: a row marked deleted is disabled (left out of uploads and prints). */
	default boolean isDisabled() {
		// Only table rows can be marked deleted; any other element is never disabled.
		return this instanceof ch.talterio.jastine.elements.TableRow && ((ch.talterio.jastine.elements.TableRow) this).isDeleted();
	}
}
