package ch.talterio.jastine.model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The part of a table's columns one JTable shows, over the table's full model: from a start
 * column to the end (RANGE_FROM: the scrolling or data part of a split table) or the columns
 * before it (RANGE_UNTIL: the fixed or header part). A start of 0 shows all columns. The view's
 * column index is mapped to the full model's with {@link #mapColumn(int)}.
 */
public class ColumnKind extends AbstractTableModel implements TableModelListener, JstTableModel {

	private static final long serialVersionUID = 1L;

	public static final int RANGE_FROM = 0;
	public static final int RANGE_UNTIL = 1;

	/** Names the split tables use for the two ranges. */
	public static final int SCROLLING = RANGE_FROM;
	public static final int FIXED = RANGE_UNTIL;
	public static final int DATA_COLUMNS = RANGE_FROM;
	public static final int HEADER_COLUMNS = RANGE_UNTIL;

	private final TableModel entries;
	private final int start;
	private final int kind;

	public ColumnKind(TableModel entries, int start, int kind) {
		this.entries = entries;
		// A negative start counts as 0, which shows every column.
		this.start = Math.max(0, start);
		this.kind = kind;
		// The view registers itself with the full model here, and this class never removes the
		// listener.
		entries.addTableModelListener(this);
	}

	/** The full model's column index of the view column. */
	public int mapColumn(int column) {
		// With start 3, view column 2 maps to 5 in RANGE_FROM; in RANGE_UNTIL the indexes are the
		// same.
		return kind == RANGE_FROM ? column + start : column;
	}

	public int resolveColumn(int column) {
		return mapColumn(column);
	}

	@Override
	public int getRowCount() {
		return entries.getRowCount();
	}

	@Override
	public int getColumnCount() {
		int all = entries.getColumnCount();
		if (start == 0)
			return all;
		// With 10 columns and start 3, RANGE_FROM shows 7 and RANGE_UNTIL shows 3; a start past
		// the end gives 0 and all columns.
		return kind == RANGE_FROM ? Math.max(0, all - start) : Math.min(start, all);
	}

	/** The name of the column: a record table names its columns by the cells of its first row. */
	@Override
	public String getColumnName(int column) {
		// Only a record table with at least one row takes its names from that row; otherwise the
		// full model's own name is used.
		if (entries instanceof RecordTable && entries.getRowCount() > 0) {
			return ((RecordTable) entries).getColumnNameAt(mapColumn(column));
		}
		return entries.getColumnName(mapColumn(column));
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return entries.getColumnClass(mapColumn(column));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return entries.isCellEditable(row, mapColumn(column));
	}

	@Override
	public Object getValueAt(int row, int column) {
		return entries.getValueAt(row, mapColumn(column));
	}

	/** The element of the cell: the full model's element at the mapped column (the cell editor edits it). */
	@Override
	public ModelNode getElement(int column, int row) {
		// The argument order is column then row; the full model must be a JstTableModel, or this
		// cast fails.
		return ((JstTableModel) entries).getElement(mapColumn(column), row);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		entries.setValueAt(value, row, mapColumn(column));
	}

	/** Passes the full model's changes on; a change of a single column is shown as a row change. */
	@Override
	public void tableChanged(TableModelEvent e) {
		// A header-row event means the columns changed, so the view's column count and names are
		// read again.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			// The event's column is a full-model index and may lie outside this view, so the
			// change is passed on for all of this view's columns.
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), TableModelEvent.ALL_COLUMNS, e.getType()));
		}
	}
}
