package ch.talterio.jastine.elements;

import ch.talterio.jastine.element.ContainerElement;

/**
 * A row of a table of the tax model as programs 002 and 003 read it (implemented by the model's
 * rows, {@link ch.talterio.jastine.model.Row}): its cells by column name, its id ({@link #getId()}).
 */
public interface TableRow extends ContainerElement, AttachmentRef {

	/** The cell of the column, or null. */
	ContainerElement getCell(String column);

	/** Whether the row was removed from its table. */
	boolean isDeleted();

	/** Whether no cell of the row holds a value. */
	default boolean isEmpty() {
		// A cell counts only if its value is non-null and not blank; a value of 0 still counts,
		// since its text is not blank. A row with no cells is empty.
		for (Object cell : getChildren().values()) {
			// Every child must be a ContainerElement, or the cast fails.
			Object value = ((ContainerElement) cell).getObjectValue();
			if (value != null && value.toString().trim().length() > 0) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ part 003's attachment tables

	/** The table holding the row. */
	default ContainerElement getParentTable() {
		// The parent is the table holding the row.
		return getParent();
	}

	/** Position of the row in its table (0-based). */
	default int getRowIndex() {
		return getIndex();
	}

	/** The cell of the column (as {@link #getCell(String)}). */
	default ContainerElement getColumn(String column) {
		return getCell(column);
	}

	/** The row's id (as {@link #getId()}). */
	default String getRowId() {
		return getId();
	}

	/** Part 003: the text of the row's cell in the column, or null. */
	default String getColumnString(String column) {
		ch.talterio.jastine.element.ContainerElement cell = getColumn(column);
		return cell == null ? null : cell.getString();
	}
}
