package ch.talterio.jastine.elements;

import ch.talterio.jastine.element.ContainerElement;

/**
 * A table of the tax model as program 003 reads it (implemented by the model's tables,
 * {@link ch.talterio.jastine.model.ComponentBuilder}).
 */
public interface TableElement extends ContainerElement {

	/**
	 * getRowAt, getRow and removeRow all index rows from 0 to getRowCount() - 1.
	 */
	int getRowCount();

	/** The row at the index (0-based). */
	TableRow getRowAt(int index);

	/** The row at the index; with {@code ensure} rows are appended until it exists (null if the table is full). */
	TableRow getRow(int index, boolean ensure);

	/** Moves the rows from the row {@code firstId} to the row {@code lastId} to the index {@code to}. */
	void moveRow(String firstId, String lastId, int to);

	/**
	 * Separate from setVisibleRowCount: this sets the minimum number of rows, the other how many
	 * are shown.
	 */
	void setMinimumRowCount(int count);

	void setVisibleRowCount(int count);

	// ------------------------------------------------------------------ part 003's attachment tables (model.ComponentBuilder has them)

	/** The rows in their order. */
	java.util.Iterator rowIterator();

	/** Appends a row under the id (the table's next row key when null) and returns it. */
	TableRow addRow(String id);

	/** Removes the row at the index (0-based). */
	void removeRow(int index);
}
