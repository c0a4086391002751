package ch.talterio.jfw.gui;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** Table of the framework under the name some parts import; the table itself is {@link ch.talterio.jfw.ui.JfwTable}. */
public class BaseTable extends JTable {
	private static final long serialVersionUID = 1L;

	public BaseTable() {
		super();
	}

	public BaseTable(TableModel model) {
		super(model);
	}

	public BaseTable(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
	}

	public BaseTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
		super(model, columnModel, selectionModel);
	}

	/** The selected row (-1: none). */
	public int getCurrentRow() {
		// This is a view index; with sorting or filtering, convertRowIndexToModel gives the model
		// row.
		return getSelectedRow();
	}
}
