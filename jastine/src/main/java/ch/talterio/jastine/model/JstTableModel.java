package ch.talterio.jastine.model;

import javax.swing.table.TableModel;

/**
 * A table of the tax model seen as Swing table model, with the element behind each cell
 * (implemented by {@link TaxTableModelAdapter}; {@link RecordTable} answers through its cells).
 */
public interface JstTableModel extends TableModel {

	/** The element of the cell. */
	default ModelNode getElement(int column, int row) {
		// The implementing class must also be a ComponentBuilder. Note the order: getCell takes
		// the row first.
		return ((ComponentBuilder) this).getCell(row, column);
	}

	default ModelElement getElementAt(int row, int column) {
		// The arguments are swapped on purpose, because getElement takes the column first.
		return getElement(column, row);
	}
}
