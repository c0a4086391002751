package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * A table of the tax model, built of rows (implemented by {@link RecordTable}).
 */
public interface ComponentBuilder extends ModelNode, ch.talterio.jastine.elements.TableElement,
		ch.talterio.jastine.elements.ElementList, Table, ch.talterio.jastine.taxmodel.CellLayout {

	int getRowCount();

	Row getRowAt(int rowIndex);

	void insertRow(int index);

	String getName();

	void removeRow(int index);

	int indexOfRow(Row row);

	Object getValueAt(int rowIndex, int columnIndex);

	Iterator rowIterator();

	Element getCell(int rowIndex, int colIndex);

	int getMinRowCount();

	void setCell(CellValue cell);

	void moveRow(int oldIndex, int newIndex, int lines);

	double sumColumnRange(String columnName, int startRow, int endRow);

	int getMaxRowCount();

	int indexOfColumn(String columnName);

	JstTableModel asTableView();

	// ------------------------------------------------------------------ other names callers use

	/** Tells the table's listeners that the cell changed. */
	default void cellChanged(CellValue cell) {
		setCell(cell);
	}

	default void moveRows(int oldIndex, int newIndex, int lines) {
		moveRow(oldIndex, newIndex, lines);
	}

	/** Sum of the column over the rows from start to end. */
	default double computeSum(String columnName, int startRow, int endRow) {
		return sumColumnRange(columnName, startRow, endRow);
	}

	default int getMaxRows() {
		return getMaxRowCount();
	}

	default int getMinimumRowCount() {
		return getMinRowCount();
	}

	default int indexOf(Row row) {
		return indexOfRow(row);
	}

	default int indexOf(String columnName) {
		return indexOfColumn(columnName);
	}

	default int getColumnIndex(String columnName) {
		return indexOfColumn(columnName);
	}

	default JstTableModel getTableModel() {
		return asTableView();
	}

	void ensureRows(int rowCount);

	/** Makes the table hold (at least) the number of rows. */
	default void setRowCount(int rowCount) {
		ensureRows(rowCount);
	}

	/** A builder is enabled while its form (the tax model) is. */
	default boolean isBuilderEnabled() {
		// A builder without a form counts as enabled.
		return getForm() == null || getForm().isEnabled();
	}

	/** Re-evaluates the builder after its enabled flag was passed on: an enabled builder refreshes its rows. */
	default void setBuilderEnabled(boolean enabled) {
		// Passing false changes nothing; only enabling triggers a refresh.
		if (enabled) {
			refreshAll();
		}
	}

	/** Resets the cells and removes the rows beyond the minimum row count. */
	void reset();

	/** Removes empty rows from the end, down to the minimum row count. */
	void trimTrailingRows();

	/** Appends a row and tells the listeners (history operation 4). */
	boolean appendRowLogged();

	/** The cell of the row in the named column (null if the table has no such column). */
	Element getCellByColumn(int rowIndex, String columnName);

	/** The rows the table always has (shown on the form page itself); rows beyond them are extra. */
	default int getFixedRowCount() {
		return getMinRowCount();
	}

	/** The first row after the fixed rows. */
	default int getFirstDataRow() {
		return getFixedRowCount();
	}

	/** Name of the table page format of the builder (null: found by the filter value). */
	default String getTablePageName() {
		return null;
	}

	/** The value table page formats are matched against: the builder's name. */
	default String getFilterValue() {
		return getName();
	}

	/** Key of the column format of the builder: its name. */
	default String getColumnFormatKey() {
		return getName();
	}

	default ModelNode getCellElement(int row, int column) {
		return getCell(row, column);
	}

	// ------------------------------------------------------------------ names the gui/mask code uses

	default Iterator getRows() {
		return rowIterator();
	}

	/** The element owning the table. */
	default ModelNode getOwner() {
		return getParent();
	}

	/** Rows shown on the form page itself. */
	default int getVisibleRows() {
		return getFixedRowCount();
	}

	default AutosaveListener getAutosaveListener() {
		return getForm();
	}

	default boolean hasEntries() {
		// True as soon as any row exists, including fixed rows that hold no values.
		return getRowCount() > 0;
	}

	default Element getElement(int row, String column) {
		return getCellByColumn(row, column);
	}

	/** Starts a change of several rows: the model holds its notifications back. */
	default void beginChange() {
		// Needs a form. Every call must be paired with endChange, or the form keeps holding its
		// notifications back.
		getForm().setNotifyEnabled(false);
	}

	/** Ends a change of several rows: the held-back notifications are sent. */
	default void endChange() {
		getForm().setNotifyEnabled(true);
		// Notifying is switched back on first, then the notifications held back meanwhile are
		// sent.
		getForm().notifyPendingObservables();
	}

	/** Alias of the table dialog of the builder (null: the table has no dialog). */
	default String getDialogAlias() {
		return null;
	}

	/** Whether the table's flag is set (RecordTable: flag 2, set by default, = rows have a context menu). */
	boolean hasFlag(int flag);

	/** Whether the table supports the feature (its flag of that value is set). */
	default boolean supports(int feature) {
		return hasFlag(feature);
	}

	// ------------------------------------------------------------------ the table view of 002/003 (elements.TableElement, ElementList)

	/** Appends an empty row. */
	default void addRow() {
		appendRowLogged();
	}

	default Row getRow(int index, boolean ensure) {
		boolean appended = true;
		// Appends one row at a time until the index exists. It stops early when appendRowLogged
		// returns false (the table is full), so the loop cannot run forever. For example, with 2
		// rows and index 4 it appends rows 2, 3 and 4.
		while (ensure && appended && getRowCount() <= index) {
			appended = appendRowLogged();
		}
		// Null when ensure is false and the row is missing, or when the table filled up before
		// reaching the index.
		return index < getRowCount() ? getRowAt(index) : null;
	}

	/** gr.nat's name of {@link #getRow(int, boolean)}: missing rows are appended as the table's own rows. */
	@Override
	default Item getItem(int index, boolean create) {
		return getRow(index, create);
	}

	default void moveRow(String firstId, String lastId, int to) {
		moveRow(indexOfRow((Row) findChild(firstId)), indexOfRow((Row) findChild(lastId)), to);
	}

	/** Sets the minimum number of rows and fills the table up to it. */
	default void setMinimumRowCount(int count) {
		// A RecordTable fills itself up with fillRows; any other implementation only ensures the
		// row count.
		if (this instanceof RecordTable) {
			((RecordTable) this).fillRows(count);
		} else {
			ensureRows(count);
		}
	}

	/** The table shows its fixed rows, which are its minimum rows (see {@link #getVisibleRows()}). */
	default void setVisibleRowCount(int count) {
		setMinimumRowCount(count);
	}

	// ------------------------------------------------------------------ the serializer's names (taxmodel.CellLayout): rows by id

	/** Appends a row under the name (null when the table is full). */
	Row appendNamedRow(String rowName);

	/** The next free row key (one above the highest numeric key). */
	String nextRowKey();

	/**
	 * The state is the current row count; the initial state is the minimum row count.
	 */
	default int getState() {
		return getRowCount();
	}

	default int getInitialState() {
		return getMinRowCount();
	}

	/**
	 * The row with the id: the table's row of that id when it has one (the rows setRowCount made
	 * before the saved rows are read), else a new row appended under the id.
	 */
	default Row addRow(String id) {
		// A row already stored under the id is reused, so reading saved rows after setRowCount
		// does not append duplicates. A child under the id that is not a Row is not reused.
		Object row = getChildren().get(id);
		return row instanceof Row ? (Row) row : appendNamedRow(id);
	}

	default String createRowId() {
		return nextRowKey();
	}

	default void registerRow(ch.talterio.jastine.taxmodel.TaxRow row) {
		// Keyed by the row id; a second row with the same id replaces the first in the children.
		getChildren().put(row.getId(), row);
	}

	default void unregisterRow(ch.talterio.jastine.taxmodel.TaxRow row) {
		getChildren().remove(row.getId());
	}
}
