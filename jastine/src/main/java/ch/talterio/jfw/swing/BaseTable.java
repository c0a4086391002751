package ch.talterio.jfw.swing;

import ch.talterio.jfw.ui.JfwTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** JfwTable of the framework under the name some parts import. */
public class BaseTable extends ch.talterio.jfw.swing.JfwTable {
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
}
