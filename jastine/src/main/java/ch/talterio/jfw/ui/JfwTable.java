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
		// Every constructor ends with initTable. A subclass override runs before that subclass's
		// own fields are set.
		initTable();
	}

	public JfwTable(TableModel model) {
		super(model);
		initTable();
	}

	public JfwTable(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
		initTable();
	}

	public JfwTable(TableModel model, TableColumnModel columnModel, javax.swing.ListSelectionModel selectionModel) {
		super(model, columnModel, selectionModel);
		initTable();
	}

	public JfwTable(int rows, int columns) {
		super(new javax.swing.table.DefaultTableModel(rows, columns));
		initTable();
	}

	public JfwTable(Object[][] rowData, Object[] columnNames) {
		super(new javax.swing.table.DefaultTableModel(rowData, columnNames));
		initTable();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JfwTable(java.util.Vector rowData, java.util.Vector columnNames) {
		super(new javax.swing.table.DefaultTableModel(rowData, columnNames));
		initTable();
	}

	/** Set-up hook run at the end of every constructor; subclasses extend it. */
	protected void initTable() {
		// Row height comes from the framework defaults. An override should call super to keep it.
		setRowHeight(ch.talterio.jfw.swing.SwingDefaults.getRowHeight());
	}

	/** The table's own model (rows in model order, also while the table is sorted). */
	public TableModel getBaseModel() {
		return getModel();
	}

	/** Sorts the rows ascending by the column. */
	public void setSortColumn(int column) {
		// Replaces any earlier sorter, so the sort keys of a previous call are lost.
		javax.swing.table.TableRowSorter<TableModel> sorter = new javax.swing.table.TableRowSorter<TableModel>(getModel());
		sorter.setSortKeys(java.util.Collections.singletonList(new javax.swing.RowSorter.SortKey(column, javax.swing.SortOrder.ASCENDING)));
		setRowSorter(sorter);
	}

	/** Scrolls the selected row into view. */
	public void scrollToSelectedRow() {
		int row = getSelectedRow();
		// With no selection the row is -1 and nothing scrolls. Both calls use view indexes, so
		// this also works while the table is sorted.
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
		// Read-only overrides the model; otherwise the base table decides.
		return !readOnly && super.isCellEditable(row, column);
	}

}
