package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * A model table as gr.nat (001) names it: its rows as items. Every table ({@link ComponentBuilder})
 * is one.
 */
public interface Table extends ModelNode {

	int getRowCount();

	Row getRowAt(int rowIndex);

	Iterator rowIterator();

	void ensureRows(int rowCount);

	/** The rows of the table. */
	default Iterator getRows() {
		return rowIterator();
	}

	/**
	 * The row with the index; with create, missing rows up to it are added first.
	 *
	 * @return null when the table has no such row
	 */
	default Item getItem(int index, boolean create) {
		// For index 3 in a table of 2 rows with create set, ensureRows(4) adds rows 2 and 3.
		if (create && index >= getRowCount()) {
			ensureRows(index + 1);
		}
		// Without create, an index past the last row returns null.
		return index < getRowCount() ? getRowAt(index) : null;
	}

	/** Marks the column as the chosen one in each row (its yes/no cell 1, the row's other cells 0). */
	default void selectColumn(String column) {
		for (int r = 0; r < getRowCount(); r++) {
			for (Iterator i = getRowAt(r).getChildren().values().iterator(); i.hasNext();) {
				ModelNode cell = (ModelNode) i.next();
				// Every cell of each row is written, so at most the cell named column is true. If
				// no cell has that name, all cells become false.
				cell.setBooleanValue(column.equals(cell.getName()));
			}
		}
	}

	void removeRow(int index);

	int getMinRowCount();

	/** The rows the table starts with (gr.nat: getInitialRowCount): its minimum row count. */
	default int getInitialRowCount() {
		return getMinRowCount();
	}

	/** The position of the row in the table, -1 when it is not one of its rows (gr.nat: indexOf, indexOfRow). */
	default int indexOfRow(Item row) {
		for (int r = 0; r < getRowCount(); r++) {
			// Rows are compared by identity, not equals.
			if (getRowAt(r) == row) {
				return r;
			}
		}
		return -1;
	}

	default int indexOf(Item row) {
		return indexOfRow(row);
	}

	/** Leaves the column out when the table is shown for entry (gr.nat: a column the declaration type lacks). */
	void hideColumn(String column);

	boolean isColumnHidden(String column);

	/** Moves the rows start..end so that they start at the index to (as DefaultTableModel.moveRow). */
	void moveRow(int start, int end, int to);

	/** Moves the rows first..last so that they start at the index to. */
	default void moveItem(int first, int last, int to) {
		moveRow(first, last, to);
	}

	/** Resets the cells and removes the rows beyond the table's minimum row count. */
	void reset();

	/** Empties the table (gr.nat's name of reset). */
	default void clear() {
		reset();
	}

	/** The sum of the column's values over all rows. */
	default double getColumnTotal(String column) {
		double total = 0;
		for (int r = 0; r < getRowCount(); r++) {
			ModelNode cell = getRowAt(r).getCell(column);
			// A row without the column adds 0 to the total.
			total += cell == null ? 0 : cell.getDoubleValue();
		}
		return total;
	}
}
