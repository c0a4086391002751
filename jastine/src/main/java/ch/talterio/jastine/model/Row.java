package ch.talterio.jastine.model;

/**
 * A row of a table ({@link ComponentBuilder}); its children are the cells.
 */
public interface Row extends Element, ch.talterio.jastine.elements.TableRow, Item,
		ch.talterio.jastine.taxmodel.TaxRow {

	/** Position of the row in its table. */
	default int getSortIndex() {
		return getIndex();
	}

	default int getRowIndex() {
		return getIndex();
	}

	/** True if no cell of the row holds a value. */
	boolean isEmpty();

	/** Builds the row's cells. */
	void initialize();

	void refreshIfEnabled();

	/** Removes the row and its cells. */
	void destroy();

	default boolean isEmptyRow() {
		return isEmpty();
	}

	/** The text of the cell in the column. */
	default String getText(String column) {
		ModelNode cell = findChild(column);
		// Returns null when the row has no cell in that column.
		return cell == null ? null : cell.getStringValue();
	}

	// ------------------------------------------------------------------ names the pub code uses (006 pub/vorjahresvergleich)

	/** The cell of the row in the column. */
	default ModelNode getCell(String column) {
		return findChild(column);
	}

	default String getCellText(String column) {
		return getText(column);
	}

	/** Sets the value of the row's cell in the column. */
	default void setCellValue(String column, Object value) {
		// The column must exist; if findChild finds no cell, this throws.
		findChild(column).applyValue(value);
	}

	/** True if the row's table no longer holds it (it was removed). */
	default boolean isDeleted() {
		ModelNode table = getParent();
		// A row whose parent is not a ComponentBuilder, or that has no parent, also counts as
		// deleted.
		return !(table instanceof ComponentBuilder) || ((ComponentBuilder) table).indexOfRow(this) < 0;
	}

	// ------------------------------------------------------------------ row selection (border/MarkerButton, ClipboardHelper)

	boolean isSelected();

	void setSelected(boolean selected);

	default void setSelected(Boolean selected) {
		// A null argument throws when it is unboxed.
		setSelected(selected.booleanValue());
	}

	/** Whether a row may be appended after this one (its table is below its maximum row count). */
	default boolean isExtendable() {
		ModelNode table = getParent();
		if (!(table instanceof ComponentBuilder)) {
			return false;
		}
		ComponentBuilder b = (ComponentBuilder) table;
		// A negative maximum means no limit. With a maximum of 5 and 5 rows, no further row can be
		// added.
		return b.getMaxRowCount() < 0 || b.getRowCount() < b.getMaxRowCount();
	}

	default boolean isExpandable() {
		return isExtendable();
	}

	/** The row's number in its table (its name). */
	default String getFnr() {
		return getName();
	}

	/**
	 * Fills the row's cells from one line of copied table rows (border/ClipboardHelper): the values
	 * separated by tabs, in the order of the row's cells; cells without a value keep theirs.
	 */
	default void setValue(String line) {
		// The limit -1 keeps trailing empty fields, so "a\t\t" gives three values and clears the
		// last two cells. Extra values are ignored. Cells follow the child map's iteration order.
		String[] values = line.split("\t", -1);
		java.util.Iterator cells = getChildMap().values().iterator();
		for (int i = 0; i < values.length && cells.hasNext(); i++) {
			((ModelNode) cells.next()).applyValue(values[i]);
		}
	}
}
