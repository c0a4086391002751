/*
 * Gives ui.JfwTable a further name in this package; every constructor hands its arguments
 * unchanged to the superclass constructor of the same shape.
 */
package ch.talterio.jfw.gui;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** JfwTable of the framework under the name some parts import. */
public class JfwTable extends ch.talterio.jfw.ui.JfwTable {
	private static final long serialVersionUID = 1L;

	public JfwTable() {
		super();
	}

	public JfwTable(TableModel model) {
		super(model);
	}

	public JfwTable(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
	}

	public JfwTable(TableModel model, TableColumnModel columnModel, javax.swing.ListSelectionModel selectionModel) {
		super(model, columnModel, selectionModel);
	}

	public JfwTable(int rows, int columns) {
		super(rows, columns);
	}

	public JfwTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * The raw Vector parameters match the superclass constructor that takes row data and column
	 * names, and this annotation silences the warning they raise.
	 */
	@SuppressWarnings("rawtypes")
	public JfwTable(java.util.Vector rowData, java.util.Vector columnNames) {
		super(rowData, columnNames);
	}
}
