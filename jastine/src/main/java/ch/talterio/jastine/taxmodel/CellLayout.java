package ch.talterio.jastine.taxmodel;

import java.util.Iterator;

/**
 * A table of the tax model as the serializer sees it: rows by index, rows appended under an id,
 * and the registry of its rows by id. Implemented by the model's tables
 * ({@link ch.talterio.jastine.model.ComponentBuilder}).
 */
public interface CellLayout extends CellValue {

	/** The table's state: its number of rows; {@link #getInitialState()}: its minimum number of rows. */
	int getState();

	/**
	 * The minimum number of rows, while getState gives the current count.
	 */
	int getInitialState();

	Iterator rowIterator();

	int getRowCount();

	void setRowCount(int rowCount);

	TaxRow getRowAt(int index);

	/** Appends a row with the id; null when the table is full. */
	TaxRow addRow(String id);

	/** A new row id, not used by any row of the table. */
	String createRowId();

	/** Registers the row under its id. */
	void registerRow(TaxRow row);

	/** Removes the row's id from the registry. */
	void unregisterRow(TaxRow row);

	void setChanged();

	/** The table data whose row listener is told about changed rows. */
	default CellLayout getModel() {
		// By default the table is its own model, so its own row listener marks it changed.
		return this;
	}

	/** The listener told when a row changed (e.g. its id): marks the table changed. */
	default RowListener getRowListener() {
		// The row passed in is ignored. Any change to any row marks the whole table changed.
		return row -> setChanged();
	}

	/** Told when a row of the table changed. */
	interface RowListener {
		void rowChanged(TaxRow row);
	}
}
