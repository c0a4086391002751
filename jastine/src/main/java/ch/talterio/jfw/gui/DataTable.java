package ch.talterio.jfw.gui;

import ch.talterio.jfw.ui.JfwTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** JfwTable of the framework under the name some parts import. */
public class DataTable extends ch.talterio.jfw.swing.JfwTable {
	private static final long serialVersionUID = 1L;

	public DataTable() {
		super();
	}

	/**
	 * Each constructor passes its arguments unchanged to the swing package's JfwTable and adds
	 * nothing.
	 */
	public DataTable(TableModel model) {
		super(model);
	}

	public DataTable(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
	}
}
