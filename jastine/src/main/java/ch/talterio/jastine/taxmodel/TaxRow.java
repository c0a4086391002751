package ch.talterio.jastine.taxmodel;

/**
 * A row of a table of the tax model as the serializer sees it: its id (the key under which its
 * table registers it) can change. Implemented by the model's rows ({@link ch.talterio.jastine.model.Row}).
 */
public interface TaxRow extends CellValue {

	/** Gives the row a new id (register it again with its table: {@link CellLayout#registerRow(TaxRow)}). */
	default void setId(String id) {
		// Only renames the row. The table keeps the row under its old id until registerRow is
		// called.
		setName(id);
	}
}
