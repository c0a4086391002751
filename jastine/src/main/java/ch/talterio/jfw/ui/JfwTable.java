package ch.talterio.jfw.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** Table of the framework; a read-only table lets no cell be edited. */
public class JfwTable extends ch.talterio.jfw.gui.BaseTable {
	private static final long serialVersionUID = 1L;

	private boolean readOnly;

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

	/** The table's own model (rows in model order, also while the table is sorted). */
	public TableModel getBaseModel() {
		return getModel();
	}

	/** Sorts the rows ascending by the column. */
	public void setSortColumn(int column) {
		javax.swing.table.TableRowSorter<TableModel> sorter = new javax.swing.table.TableRowSorter<TableModel>(getModel());
		sorter.setSortKeys(java.util.Collections.singletonList(new javax.swing.RowSorter.SortKey(column, javax.swing.SortOrder.ASCENDING)));
		setRowSorter(sorter);
	}

	/** Scrolls the selected row into view. */
	public void scrollToSelectedRow() {
		int row = getSelectedRow();
		if (row >= 0) scrollRectToVisible(getCellRect(row, 0, true));
	}

	public void updateSelection() {
		scrollToSelectedRow();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return !readOnly && super.isCellEditable(row, column);
	}

}
