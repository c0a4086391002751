package ch.talterio.jastine.core;

import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Table;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Context (right mouse) dialog of a table: its rows in a grid; OK carries out the dialog's method for the
 * selected row through the form launcher.
 */
public class ContextDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private final Grid grid;
	private final FormLauncher launcher;
	private final String method;

	/** The grid of the dialog: the rows of the model table, one column per cell. */
	public static class Grid extends JTable {

		private static final long serialVersionUID = 1L;
		private final Table table;
		private boolean editable;

		public Grid(final Table table, final int selectCount) {
			this.table = table;
			final List<String> columns = new ArrayList<String>();
			// An empty table gives a grid with no columns and no rows.
			if (table.getRowCount() > 0) {
				// Column names come only from the first row; later rows are looked up by these
				// names, so a cell missing in a later row reads as "" and ignores edits.
				for (Iterator i = table.getRowAt(0).getChildren().values().iterator(); i.hasNext();) {
					columns.add(((ModelNode) i.next()).getName());
				}
			}
			setModel(new AbstractTableModel() {
				private static final long serialVersionUID = 1L;

				public int getRowCount() {
					return table.getRowCount();
				}

				public int getColumnCount() {
					return columns.size();
				}

				public String getColumnName(int column) {
					return columns.get(column);
				}

				public boolean isCellEditable(int row, int column) {
					// Read on every call, so setEditable after construction takes effect at once.
					return editable;
				}

				public void setValueAt(Object value, int row, int column) {
					// An edited value goes into the model node at once; Cancel does not undo it.
					ModelNode cell = table.getRowAt(row).getCell(columns.get(column));
					if (cell != null) {
						cell.setValue(value);
					}
				}

				public Object getValueAt(int row, int column) {
					ModelNode cell = table.getRowAt(row).getCell(columns.get(column));
					return cell == null ? "" : cell.getText();
				}
			});
			// Only a count of 1 gives single selection; 0, 2 or more allow several ranges.
			setSelectionMode(selectCount == 1 ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			if (table.getRowCount() > 0) {
				// The first row is preselected so OK works without a click; an empty table has no
				// selection, so the row index is -1.
				setRowSelectionInterval(0, 0);
			}
		}

		public Table getTable() {
			return table;
		}

		/** The model table whose rows the grid shows (other name of getTable). */
		public Table getDataTable() {
			return table;
		}

		/** Whether the cells can be edited in the grid (default: no). */
		public void setEditable(boolean editable) {
			this.editable = editable;
		}
	}

	public ContextDialog(Frame owner, Table table, FormLauncher launcher, String aid, String title, int selectCount, int mode,
			String method, int attCol, int folderCol) {
		super(owner, title, true);
		this.launcher = launcher;
		this.method = method;
		grid = new Grid(table, selectCount);
		build(aid);
	}

	public ContextDialog(Dialog owner, Table table, FormLauncher launcher, String aid, String title, int selectCount, int mode,
			String method, int attCol, int folderCol) {
		super(owner, title, true);
		this.launcher = launcher;
		this.method = method;
		grid = new Grid(table, selectCount);
		build(aid);
	}

	private void build(String aid) {
		setHelpId(aid);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(grid), BorderLayout.CENTER);
		setButtons(OK | CANCEL);
		pack();
	}

	public Grid getGrid() {
		return grid;
	}

	/** The selected row (-1: none). */
	public int getRowIndex() {
		return grid.getSelectedRow();
	}

	@Override
	public JButton getOkButton() {
		return super.getOkButton();
	}

	/** Carries out the dialog's method for the selected row. */
	protected void onAccept() {
		// Nothing is launched without a launcher or a selected row. With several rows selected,
		// only the first (lowest index) one is launched.
		if (launcher != null && getRowIndex() >= 0) {
			launcher.launch(method, grid.getTable(), getRowIndex());
		}
	}

	@Override
	public boolean onOk() {
		onAccept();
		// Always true, so the dialog closes even when nothing was launched.
		return true;
	}
}
