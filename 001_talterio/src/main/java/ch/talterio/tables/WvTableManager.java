package ch.talterio.tables;

import java.awt.Frame;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ui.DetailWindow;

/**
 * The securities list of the open return (table WV0_TblWertschriften of StaticElements) and its
 * detail window.
 */
public final class WvTableManager {

	private static final String TABLE = "WV0_TblWertschriften";

	private static WvTableManager instance;

	private DetailWindow window;

	private WvTableManager() {
	}

	/**
	 * Synchronized so that two threads asking first still share one instance.
	 */
	public static synchronized WvTableManager getInstance() {
		if (instance == null) {
			instance = new WvTableManager();
		}
		return instance;
	}

	/** The securities table; with create, an empty table gets its first row. */
	public ComponentBuilder getTable(boolean create) {
		return table(TABLE, create);
	}

	private static ComponentBuilder table(String name, boolean create) {
		// A missing element, or one that is not a table, gives null; callers must check.
		ModelNode t = TaxManager.getInstance().getTaxModel().findElement("StaticElements|" + name);
		if (!(t instanceof ComponentBuilder)) {
			return null;
		}
		ComponentBuilder table = (ComponentBuilder) t;
		// Only an empty table gets a row; existing rows stay untouched.
		if (create && table.getRowCount() == 0) {
			table.ensureRows(1);
		}
		return table;
	}

	/** Whether the securities can only be looked at (the model is made read-only). */
	public void setReadOnly(boolean readOnly) {
		TaxManager.getInstance().getTaxModel().setReadOnly(readOnly);
	}

	/** Creates the detail window of the table at the row (and column, -1: the first). */
	public DetailWindow openDetailWindow(String tableName, int row, int column) {
		// tableName is also the window title; the table is not created here, so an unknown name
		// hands a null table to the window.
		window = new DetailWindow((Frame) JfwApplication.thisApp.getMainFrame(), table(tableName, false), tableName,
				row, column);
		return window;
	}

	/** The row selected in the detail window last opened (-1: none). */
	public int getSelectedRow() {
		// Only the last window opened is tracked; opening another replaces it.
		return window == null ? -1 : window.getSelectedRow();
	}
}
