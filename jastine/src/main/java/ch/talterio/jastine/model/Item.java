package ch.talterio.jastine.model;

/**
 * A row of a model table as gr.nat (001) names it: its cells by column name. Every table row
 * ({@link Row}) is one.
 */
public interface Item extends ModelNode {

	boolean isDeleted();

	/** The number in the row's cell of the column (0 when the row has no such cell). */
	default double getNumericValue(String column) {
		ModelNode cell = findChild(column);
		// A missing cell and a cell holding 0 both give 0.
		return cell == null ? 0.0 : cell.getNumericValue();
	}

	/** The text in the row's cell of the column (null when the row has no such cell). */
	default String getStringValue(String column) {
		ModelNode cell = findChild(column);
		return cell == null ? null : cell.getStringValue();
	}

	/** The position of the row in its table (gr.nat: getItemIndex). */
	default int getItemIndex() {
		// The parent must be a Table, or getTable throws ClassCastException.
		return getTable().indexOfRow(this);
	}

	/** True when one of the row's cells holds a value. */
	default boolean hasValue() {
		// A row without cells has no value.
		for (Object cell : getChildren().values()) {
			if (!((ModelNode) cell).isNull()) {
				return true;
			}
		}
		return false;
	}

	/** Recalculates the row's cells (gr.nat: update). */
	default void update() {
		refreshAll();
	}

	/** The table the row belongs to. */
	default Table getTable() {
		return (Table) getParent();
	}

	/** The row's cell of the column (null when the row has no such cell). */
	default ModelNode getCell(String column) {
		return findChild(column);
	}
}
