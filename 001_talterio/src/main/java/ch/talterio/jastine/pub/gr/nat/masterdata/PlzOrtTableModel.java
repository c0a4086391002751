/*
 * Presents a list of PlzOrtEntry objects as a two-column Swing table of postcode and town, with
 * column headers looked up as resource texts on each call.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.ResourceManager;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The results of the postcode search: postcode and town per row (a list of PlzOrtEntry). */
public class PlzOrtTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = { "_Plz", "_Ort" };

	private final List rows;

	public PlzOrtTableModel(List rows) {
		this.rows = rows;
	}

	/**
	 * A row outside 0..size-1 gives null instead of an exception.
	 */
	public PlzOrtEntry getRow(int row) {
		return row >= 0 && row < rows.size() ? (PlzOrtEntry) rows.get(row) : null;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return ResourceManager.getInstance().getText(COLUMNS[column]);
	}

	public Object getValueAt(int row, int column) {
		PlzOrtEntry entry = getRow(row);
		// Column 0 gives the postcode; any other column gives the town.
		return column == 0 ? entry.getPlz() : entry.getOrt();
	}
}
