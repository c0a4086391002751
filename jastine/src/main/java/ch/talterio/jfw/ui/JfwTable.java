package ch.talterio.jfw.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** Table of the framework; a read-only table lets no cell be edited. */
public class JfwTable extends JTable {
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

	/** The selected row (-1: none). */
	public int getCurrentRow() {
		return getSelectedRow();
	}
}
