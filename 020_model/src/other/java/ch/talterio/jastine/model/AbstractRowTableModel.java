/*
 * Keeps a table of rows in a Swing DefaultTableModel, where every cell is a CellValue and each
 * row's Record is reached through the cell in column 0, and enforces a minimum and optional
 * maximum row count. Rows are created through createRow, insertRow or the fill helpers; all of
 * them go through newRow and, when initializing, through initRow, which applies the stored
 * name/column bindings. Structural edits (append, insert, remove, move) record ChangeRecord
 * entries with the UndoManager, call setChanged, and the remove, insert and move paths also call
 * notifyChanged. Summing, counting and iteration share one filter-bit scheme, implemented both in
 * sumColumnInRange and in RowIterator.hasNext, with acceptsRow as the per-row hook for the higher
 * bits.
 */
package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import ch.talterio.jastine.undo.ChangeRecord;
import ch.talterio.jfw.undo.UndoManager;
import ch.talterio.jfw.util.Bits;

/**
 * <p>A {@link ch.talterio.jastine.model.RowContainer} implementation that is also a
 * {@link javax.swing.table.TableModel}. The data is stored in a
 * {@link javax.swing.table.DefaultTableModel}, exposing methods to edit the table,
 * such as {@link #moveRow}, {@link #appendRow}</p>
 *
 * <p>Furthermore this class keeps a collection of name/column bindings. When a new row is
 * appended to the table, these bindings will be applied to the added {@link Record}s.</p>
 */
public abstract class AbstractRowTableModel extends TableBase implements RowContainer, RowSource, javax.swing.table.TableModel
{
	/**
	 * Passed as the initialize argument of the fill and create helpers: ENABLED makes new rows go
	 * through initRow, DISABLED only adds them to the table.
	 */
	private static final boolean ENABLED = true;
	private static final boolean DISABLED = false;

	/**
	 * Lower bound kept by fillRowsTo and removeRow; setMinRowCount clamps it so it is never
	 * negative.
	 */
	private int minRowCount = 0;
	/**
	 * A negative value means no upper limit; createRow and insertRow refuse to add a row once
	 * getRowCount() reaches a non-negative value.
	 */
	private int maxRowCount = -1;
	/**
	 * -1 means unset, in which case getInitialRowCount falls back to the minimum row count.
	 */
	private int initialRowCount = -1;

	private String tableName = null;
	
	/**
	 * Holds the CellValue objects of every row; all row and column counts and cell reads of this
	 * class come from it.
	 */
	private DefaultTableModel tableModel = new javax.swing.table.DefaultTableModel();

	private int flags;
	private int displayMode;

	public int getDisplayMode()
	{
		return displayMode;
	}

	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}

	public AbstractRowTableModel()
	{
		this(null, null);
	}

	public AbstractRowTableModel(Project parent, CellValue parentCell)
	{
		this(parent, parentCell, 0);
	}

	public AbstractRowTableModel(Project parent, CellValue parentCell, int minRows)
	{
		this(parent, parentCell, null, minRows);
	}

	public AbstractRowTableModel(Project parent, CellValue parentCell, String id)
	{
		this(parent, parentCell, id, 0);
	}

	public AbstractRowTableModel(Project parent, CellValue parentCell, String id, int minRows)
	{
		super(parent, parentCell, id);
		setFlags(2);
		setDisplayMode(2);
		// Rows filled here are not initialized, so no bindings are applied and the project is not
		// marked dirty; with the no-argument constructor the project is null and fillRowsTo adds
		// nothing.
		applyMinRows(minRows, DISABLED);
	}

	public void reset()
	{
		super.reset();
		// After the base reset the table is refilled to the minimum, again without initializing
		// the new rows.
		applyMinRows(getMinRowCount(), DISABLED);
	}

	/**
	 * @see ch.talterio.jastine.model.TableBase#trimRows
	 */
	public void trimRows()
	{
		// Walks back from the last row and removes empty rows until a non-empty row or the minimum
		// is reached; with 5 rows, minimum 2 and rows 4 and 3 empty, rows 4 and 3 go and row 2
		// stops the loop.
		while (getRowCount() > getMinRowCount())
		{
			if (!getRowAt(getRowCount() - 1).isEmpty())
			{
				return;
			}
			else
			{
				removeRow(getRowCount() - 1);
			}
		}

		super.trimRows();
	}

	public RowSource getRows()
	{
		return this;
	}

	private void fillRowsTo(int minRows, boolean initialize)
	{
		// Filling needs a writable project, because createRow registers references and initRow
		// marks the project dirty through it.
		if (getProject() == null || getProject().isReadOnly())
		{
			return;
		}

		// Each attempt may return false when the maximum is reached; the loop still counts on, so
		// it ends after minRows minus the starting count attempts.
		for (int rows = getRows().getRowCount(); rows < minRows; rows++)
		{
			tryAppendRow(initialize);
		}
	}

	private void fillToMinimum()
	{
		// Used after a removal, so rows that drop the table below its minimum are replaced by
		// initialized ones.
		fillRowsTo(getMinRowCount(), ENABLED);
	}

	public CellValue getCell(int rowIndex, int columnIndex)
	{
		return (CellValue) tableModel.getValueAt(rowIndex, columnIndex);
	}

	public CellValue getCellByName(int row, String columnName)
	{
		int col = indexOfColumn(columnName);
		return (col > -1 ? getCell(row, col) : null);
	}

	public Record getLastRow()
	{
		// Returns the first row of the trailing run of empty rows: for rows [full, empty, empty]
		// it returns the row at index 1; null when the last row is not empty, there are no rows or
		// there is no project.
		Record ret = null;

		if (getProject() != null)
		{
			for (int i = getRowCount(); i > 0; i--)
			{
				Record row = getRowAt(i - 1);

				if (!row.isEmpty())
				{
					break;
				}
				ret = row;
			}
		}

		return ret;
	}

	public final int getMinRowCount()
	{
		return minRowCount;
	}

	public void setMinRowCount(int minRowCount)
	{
		// Negative input becomes 0.
		this.minRowCount = Math.max(minRowCount, 0);
	}

	public final int getMaxRowCount()
	{
		return maxRowCount;
	}

	public void setMaxRowCount(int maxRowCount)
	{
		this.maxRowCount = maxRowCount;
	}

	public int getInitialRowCount()
	{
		return (initialRowCount == -1 ? getMinRowCount() : initialRowCount);
	}

	public void setInitialRowCount(int initialRowCount)
	{
		this.initialRowCount = initialRowCount;
	}

	public void setMinRows(int rows)
	{
		// Unlike the constructors and reset, rows added here are initialized.
		applyMinRows(rows, ENABLED);
	}

	private void applyMinRows(int minRows, boolean initialize)
	{
		setMinRowCount(minRows);
		fillRowsTo(getMinRowCount(), initialize);
	}

	public void ensureRows(int rows)
	{
		ensureRowCount(rows, ENABLED);
	}

	private void ensureRowCount(int rowIndex, boolean initialize)
	{
		fillRowsTo(rowIndex, initialize);
	}

	public boolean appendRow()
	{
		// Only an append that really added a row is recorded for undo; rows added by fillRowsTo
		// are never recorded.
		boolean ret = tryAppendRow(ENABLED);
		if (ret)
		{
			ChangeRecord undo = new ChangeRecord(getProject());
			undo.setTableId(getId());
			undo.setChangeType(4);
			UndoManager.getInstance().record(undo);
		}
		return ret;
	}

	public Record appendNamedRow(String name)
	{
		return createRow(ENABLED, name);
	}

	private boolean tryAppendRow(boolean initialize)
	{
		return (createRow(initialize, null) != null);
	}

	private Record createRow(boolean initialize, String key)
	{
		int rowCount = getRowCount();

		// With maxRowCount 3 and 3 rows this returns null, which tryAppendRow reports as false.
		if (maxRowCount >= 0 && rowCount >= maxRowCount)
		{
			return null;
		}

		Record newRow = newRow(key);
		// The cells are added in the iteration order of the record's cell map, which therefore
		// fixes the column order.
		tableModel.addRow(newRow.getCells().values().toArray());
		// Needs a non-null project; callers reaching here through fillRowsTo have already checked
		// this.
		if (getProject().isTrackingReferences())
		{
			getProject().getReferences().register(newRow);
		}

		// Initialization happens after the row is in the table and registered, so bindings link
		// cells that are already visible in the model.
		if (initialize)
		{
			initRow(newRow);
		}
		
		setChanged();
		return newRow;
	}

	public void insertRow(int rowIndex)
	{
		if (maxRowCount >= 0 && getRowCount() >= maxRowCount)
		{
			return;
		}
		
		Record newRow = createDefaultRow();

		// An index below 0 or at or past the row count appends the row at the end instead.
		if (rowIndex < getRowCount() && rowIndex >= 0)
		{
			tableModel.insertRow(rowIndex, newRow.getCells().values().toArray());
		}
		else
		{
			tableModel.addRow(newRow.getCells().values().toArray());
		}

		if (getProject().isTrackingReferences())
		{
			getProject().getReferences().register(newRow);
		}

		// Inserted rows are always initialized and, unlike createRow, followed by notifyChanged.
		initRow(newRow);
		setChanged();
		notifyChanged();
		
		ChangeRecord undo = new ChangeRecord(getProject());
		undo.setTableId(getId());
		undo.setChangeType(1);
		undo.setFirst(rowIndex);
		UndoManager.getInstance().record(undo);
	}
	
	private Record createDefaultRow()
	{
		return newRow(null);
	}

	private Record newRow(String groupId)
	{
		if (groupId == null)
		{
			// Rows created without a key get one more than the largest numeric key in getCells().
			groupId = nextRowKey();
		}
		Record newRow = createRecord(groupId);

		// The first row created sets the column count from its number of cells, so later addRow
		// and insertRow calls have matching columns.
		if (tableModel.getColumnCount() == 0)
		{
			tableModel.setColumnCount(newRow.getCells().size());
		}

		return newRow;
	}
	
	private void initRow(Record row)
	{
		// Bindings are applied between beginInit and endInit, and the project is marked dirty
		// afterwards.
		row.beginInit();
		applyBindings(row);
		row.endInit();
		getProject().setDirty(true);
	}

	public void removeRow(int rowIndex)
	{
		boolean ownsLock = false;
		// Only a call that finds the project unlocked takes the lock and records undo; calls made
		// while another holder has the lock skip both, and the lock is released only by the call
		// that took it. The project must be a LockableProject.
		if (!((LockableProject) getProject()).isLocked())
		{
			((LockableProject) getProject()).setLocked(true);
			ownsLock = true;
			ChangeRecord undo = new ChangeRecord(getProject());
			undo.setTableId(getId());
			undo.setChangeType(2);
			undo.setFirst(rowIndex);
			UndoManager.getInstance().record(undo);
		}

		if (rowIndex >= 0 && rowIndex < getRowCount())
		{
			Record targetRow = getRowAt(rowIndex);
			// References pointing at the row are removed before the row leaves the table and is
			// disposed.
			unlinkReferences(targetRow);
			tableModel.removeRow(rowIndex);
			targetRow.dispose();
			// Refilling happens after the removal, so clearRows and trimRows cannot shrink the
			// table below its minimum.
			fillToMinimum();
			
			setChanged();
			getProject().setDirty(true);
			notifyChanged();
		}

		if(ownsLock)
			((LockableProject) getProject()).setLocked(false);
	}

	/**
	 * Removes all references of the project whose target is the given row
	 */
	private void unlinkReferences(CellValue target)
	{
		// Reference cleanup runs only when the project is tracking references.
		if (getProject().isTrackingReferences())
		{
			// Matches are collected first and removed in a second pass, so the reference
			// collection is not changed while its iterator is in use.
			ArrayList trash = new ArrayList();
			Iterator refI = getProject().getReferences().iterator();

			while (refI.hasNext())
			{
				Reference ref = (Reference) refI.next();

				// Matching is by identity, not equals.
				if (target == ref.getTarget())
				{
					trash.add(ref);
				}
			}

			Iterator trashI = trash.iterator();

			while (trashI.hasNext())
			{
				Reference ref = (Reference) trashI.next();
				ref.getGroup().remove(ref);
			}
		}
	}
	
	/* javax.swing.table.TableModel methods */

	public int getColumnCount()
	{
		return tableModel.getColumnCount();
	}

	public int getRowCount()
	{
		return tableModel.getRowCount();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return true;
	}

	public Class getColumnClass(int columnIndex)
	{
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The stored TableCell is unwrapped so table views see its object value.
		return ((TableCell) tableModel.getValueAt(rowIndex, columnIndex)).getObjectValue();
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// The value is not stored here; only a row-updated event is fired so listeners re-read the
		// row.
		tableModel.fireTableRowsUpdated(rowIndex, rowIndex);
	}

	public String getColumnName(int columnIndex)
	{
		return null;
	}

	public String getColumnHeader(int columnIndex)
	{
		// Headers come from the cell names in row 0, so at least one row must exist.
		return ((TableCell) tableModel.getValueAt(0, columnIndex)).getName();
	}

	public void addTableModelListener(TableModelListener l)
	{
		tableModel.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l)
	{
		tableModel.removeTableModelListener(l);
	}

	/* end javax.swing.table.TableModel methods */

	public void moveRow(int firstRow, int lastRow, int targetRow)
	{
		// Only the target range is checked: with 5 rows, moving rows 1..2 to 3 passes (3 + 1 = 4),
		// while target 4 is rejected (4 + 1 = 5).
		if (targetRow < 0 || targetRow + (lastRow - firstRow) >= getRowCount())
		{
			return;
		}
		
		// The undo record is written after the target range is checked, so a move that is
		// ignored leaves no undo entry.
		ChangeRecord undo = new ChangeRecord(getProject());
		undo.setTableId(getId());
		undo.setChangeType(3);
		undo.setFirst(firstRow);
		undo.setSecond(lastRow);
		undo.setThird(targetRow);
		UndoManager.getInstance().record(undo);
		
		tableModel.moveRow(firstRow, lastRow, targetRow);
		setChanged();
		notifyChanged();
	}

	public void update(Observable o, Object arg)
	{
	}

	public String nextRowKey()
	{
		// Every key in getCells() must parse as an int; for keys "1" and "3" the result is "4",
		// and with no keys it is "1".
		int max = 0;

		for (Iterator keys = getCells().keySet().iterator(); keys.hasNext();)
		{
			String currentKey = (String) keys.next();
			max = Math.max(max, Integer.parseInt(currentKey));
		}

		max++;
		return String.valueOf(max);
	}

	public double sumColumnByName(String name)
	{
		return sumColumn(indexOfColumn(name));
	}

	public double sumColumn(int column)
	{
		return sumColumnInRange(column, 0, 0, -1);
	}

	public double sumWhere(String name, int filterMode)
	{
		return sumColumnInRange(indexOfColumn(name), filterMode, 0, -1);
	}

	public double sumWithFlags(String name, int startRow, int endRow)
	{
		return sumColumnInRange(indexOfColumn(name), 0, startRow, endRow);
	}

	public double sumColumnInRange(int column, int filterMode, int startRow, int endRow)
	{
		// A start below 0 becomes 0; an end of -1 means the last row, and other ends are clamped
		// into 0..getRowCount() - 1.
		int from = Math.max(0, startRow);
		int to = (endRow == -1 ? getRowCount() - 1 : Math.min(Math.max(0, endRow), getRowCount() - 1));
		double ret = 0;
		boolean accept = false;
		byte datatype;

		// Column type is read from row 0, so an empty table, a bad column index or a start past
		// the end yields 0.
		if (column < 0 || column >= getColumnCount() || from >= getRowCount() || !(getCell(0, column) instanceof TypedCellValue))
		{
			return ret;
		}

		datatype = ((TypedCellValue) getCell(0, column)).getDatatype();

		// only numeric datatypes are summed
		if (datatype != 3 && datatype != 4)
		{
			return ret;
		}

		// Only the first listed bit that Bits.isSet reports is tested: bit 1 checks emptiness and
		// bit 2 validity of the summed cell, and bits 4 to 2048 ask acceptsRow; a mode of 6 uses
		// only the validity test, and a mode with none of these bits accepts no row and sums 0.
		for (int i = from; i <= to; i++)
		{
			accept = false;

			if (filterMode == 0)
			{
				accept = true;
			}
			else if (Bits.isSet(filterMode, 1))
			{
				accept = ((TypedCellValue) getCell(i, column)).isEmpty();
			}
			else if (Bits.isSet(filterMode, 2))
			{
				accept = ((TypedCellValue) getCell(i, column)).isValid();
			}
			else if (Bits.isSet(filterMode, 4))
			{
				accept = acceptsRow(getRowAt(i), 4);
			}
			else if (Bits.isSet(filterMode, 8))
			{
				accept = acceptsRow(getRowAt(i), 8);
			}
			else if (Bits.isSet(filterMode, 16))
			{
				accept = acceptsRow(getRowAt(i), 16);
			}
			else if (Bits.isSet(filterMode, 32))
			{
				accept = acceptsRow(getRowAt(i), 32);
			}
			else if (Bits.isSet(filterMode, 64))
			{
				accept = acceptsRow(getRowAt(i), 64);
			}
			else if (Bits.isSet(filterMode, 128))
			{
				accept = acceptsRow(getRowAt(i), 128);
			}
			else if (Bits.isSet(filterMode, 256))
			{
				accept = acceptsRow(getRowAt(i), 256);
			}
			else if (Bits.isSet(filterMode, 512))
			{
				accept = acceptsRow(getRowAt(i), 512);
			}
			else if (Bits.isSet(filterMode, 1024))
			{
				accept = acceptsRow(getRowAt(i), 1024);
			}
			else if (Bits.isSet(filterMode, 2048))
			{
				accept = acceptsRow(getRowAt(i), 2048);
			}

			if (accept)
			{
				ret += getCell(i, column).getNumericValue();
			}
		}

		return ret;
	}

	public int countMatching(int filterMode)
	{
		int ret = 0;

		// Counting uses the same filter rules as RowIterator over all rows, testing bits 1 and 2
		// on column 0.
		for (Iterator i = filteredRows(filterMode, 0, -1); i.hasNext(); ret++)
		{
			i.next();
		}

		return ret;
	}

	public Iterator rowIterator()
	{
		return new RowIterator();
	}
	
	public Iterator filteredRows(int filterMode, int startRow, int endRow)
	{
		return new RowIterator(filterMode, startRow, endRow);
	}

	public int indexOfColumn(String columnName)
	{
		boolean found = false;
		int ret = 0;

		// Names are read from row 0, so an empty table or an unknown name gives -1.
		if (getRowCount() > 0)
		{
			while (!found && ret < getColumnCount())
			{
				if (getCell(0, ret).getName().equals(columnName))
				{
					found = true;
				}
				else
				{
					ret++;
				}
			}
		}

		ret = (found ? ret : -1);
		return ret;
	}

	/**
	 * Returns <code>true</code> if this table has more rows than the set minimum.
	 */
	public boolean hasExtraRows()
	{
		return (getRowCount() > getMinRowCount());
	}

	public Record getRowAt(int rowIndex)
	{
		Record ret = null;

		if (rowIndex >= 0 && rowIndex < getRowCount())
		{
			// The row's Record is taken from its column 0 cell.
			ret = (Record) getCell(rowIndex, 0).getRecord();
		}

		return ret;
	}

	public Record findRowByName(String name)
	{
		for (Iterator rows = rowIterator(); rows.hasNext(); )
		{
			Record r = (Record)rows.next();
			// Each row needs a non-null name, because equals is called on it.
			if (r.getName().equals(name))
			{
				return r;
			}
		}
		
		return null;
	}


	public Record getRowEnsured(int index, boolean ensure)
	{
		if (ensure)
		{
			// Uses appendRow, so each added row gets an undo entry; asking for index 4 with 2 rows
			// appends 3 rows, and stops early with a null result if the maximum blocks an append.
			for (boolean canAppend = true; canAppend && getRowCount() <= index; canAppend = appendRow())
			{
			}
		}

		return getRowAt(index);
	}

	/**
	 * Index of the last row found by indexOfRow, used as the starting point of the next search.
	 */
	private int lastRowIndex = 0;

	public int indexOfRow(Record row)
	{
		int rowCount = getRowCount();
		// A cached index past the end is moved to the last row: with lastRowIndex 7 and 5 rows,
		// the search starts at 4.
		int start = (lastRowIndex >= rowCount ? rowCount - 1 : lastRowIndex);

		if (rowCount > 0)
		{
			for (int i = start; i < rowCount; i++)
			{
				if (row == ((CellValue) tableModel.getValueAt(i, 0)).getRecord())
				{
					lastRowIndex = i;
					return i;
				}
			}

			// Rows before the start are searched backwards only after the forward pass fails, so
			// repeated lookups near the same spot stay short.
			if (start > 0)
			{
				for (int i = start - 1; i >= 0; --i)
				{
					if (row == ((CellValue) tableModel.getValueAt(i, 0)).getRecord())
					{
						lastRowIndex = i;
						return i;
					}
				}
			}
		}

		return -1;
	}

	public void clearRows()
	{
		// The cells held by the base class are cleared first, then rows are removed from the end
		// so the lower indices stay valid, stopping at the minimum.
		for (Iterator i = getCells().values().iterator(); i.hasNext();)
		{
			((CellValue) i.next()).clear();
		}

		for (int i = getRowCount() - 1; i >= getMinRowCount(); i--)
		{
			removeRow(i);
		}
	}

	public void refreshCell(TableCell cell)
	{
		if (cell == null)
		{
			return;
		}

		int rowIndex = indexOfRow((Record) cell.getRecord());

		if (rowIndex >= 0)
		{
			int colIndex = indexOfColumn(cell.getName());

			if (rowIndex >= 0 && colIndex >= 0)
			{
				// Writing the same object back makes the DefaultTableModel fire a cell-updated
				// event for that position.
				tableModel.setValueAt(tableModel.getValueAt(rowIndex, colIndex), rowIndex, colIndex);
			}
		}
	}

	public boolean acceptsRow(Record row, int filterMode)
	{
		// Hook for filter bits 4 to 2048; this version accepts every row, so those bits filter
		// nothing until a subclass overrides it.
		return true;
	}
	
	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String name)
	{
		tableName = name;
	}

	public boolean addFlag(int flag)
	{
		// Returns false without change if Bits.isSet already reports the flag.
		if (Bits.isSet(getFlags(), flag))
		{
			return false;
		}
		else
		{
			setFlags(getFlags() | flag);
			return true;
		}
	}

	public final int getFlags()
	{
		return flags;
	}
	
	public boolean hasFlag(int flag)
	{
		return Bits.isSet(getFlags(), flag);
	}

	public boolean toggleFlag(int flag)
	{
		// Only clears a flag that is set; the XOR then removes it, and an unset flag is left alone
		// with false returned.
		if (Bits.isSet(getFlags(), flag))
		{
			setFlags(getFlags() ^ flag);
			return true;
		}
		else
		{
			return false;
		}
	}

	public final void setFlags(int flags)
	{
		this.flags = flags;
	}

	public boolean hasMatch()
	{
		return hasMatchIn(0);
	}

	public boolean hasMatchIn(int startRow)
	{
		// Scans every cell of every row from startRow on and stops at the first cell whose
		// hasMatch is true.
		for (Iterator rows = new RowIterator(0, startRow, -1); rows.hasNext();)
		{
			Group group = (Group) rows.next();

			for (Iterator cells = group.getCells().values().iterator(); cells.hasNext();)
			{
				CellValue cell = (CellValue) cells.next();

				if (cell.hasMatch())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * <p>Bindings of name/cell pairs. The <code>name</code> part in the pair is used to find a cell
	 * in each row, which is then linked with the <code>cell</code> part of the pair.</p>
	 */
	private ArrayList columnBindings = new ArrayList();

	public void reapplyBindings()
	{
		// The base bindings are reapplied first, then every stored column binding for every
		// current row.
		super.reapplyBindings();
		
		for (Iterator rows = rowIterator(); rows.hasNext();)
		{
			Record row = (Record) rows.next();

			for (int i = 0; i < columnBindings.size(); i++)
			{
				ColumnBinding cb = (ColumnBinding) columnBindings.get(i);
				// Every binding is unlinked from every row here and then linked again.
				row.getCell(cb.getName()).unlink(cb.getColumn());
				row.getCell(cb.getName()).link(cb.getColumn());
			}
		}		
	}
	
	private void applyBindings(Record row)
	{
		// Called only from initRow, so rows created without initialization get no bindings.
		for (int i = 0; i < columnBindings.size(); i++)
		{
			ColumnBinding cb = (ColumnBinding) columnBindings.get(i);
			row.getCell(cb.getName()).link(cb.getColumn());
		}
	}
 
	public void addBinding(TypedCellValue column, String name)
	{
		// The binding is stored for rows created later and linked into all existing rows at once;
		// the same pair can be added more than once.
		columnBindings.add(new ColumnBinding(column, name));

		for (Iterator rows = rowIterator(); rows.hasNext();)
		{
			Record row = (Record) rows.next();
			row.getCell(name).link(column);
		}
	}

	public void removeBinding(TypedCellValue column, String name)
	{
		for (int i = 0; i < columnBindings.size(); i++)
		{
			ColumnBinding cb = (ColumnBinding) columnBindings.get(i);

			// Matching needs the same name and the identical column object; the loop is ended
			// after the first match, so only one duplicate is removed.
			if (cb.getName().equals(name) && cb.getColumn() == column)
			{
				for (Iterator rows = rowIterator(); rows.hasNext();)
				{
					Record row = (Record) rows.next();
					row.getCell(cb.getName()).unlink(cb.getColumn());
				}

				columnBindings.remove(cb);
				i = columnBindings.size();
			}
		}
	}

	/**
	 * One stored pairing of a cell name with the column value that cells of that name are linked
	 * to.
	 */
	private class ColumnBinding
	{
		private TypedCellValue column = null;
		private String columnName = null;
		
		public ColumnBinding(TypedCellValue column, String name)
		{
			this.column = column;
			this.columnName = name;
		}
		
		public String getName()
		{
			return columnName;
		}
		
		public TypedCellValue getColumn()
		{
			return column;
		}
	}
	
	/**
	 * <p>An iterator over the rows in the table model, using a filter bitmask. Only {@link Record}s
	 * accepted by the filter will be returned by this iterator.</p>
	 * 
	 * <p>Any number of bits can be set at the same time, but only the first one checked will be used.
	 * A filter of <code>0</code> skips the filtering altogether and returns all rows.</p>
	 */
	private class RowIterator implements Iterator
	{
		private int filterMode = 0;
		private int startRow = 0;
		private int endRow = 0;
		private int currentRow = -1;
		private int nextRow = -1;
		/**
		 * Column whose cell is tested by filter bits 1 and 2; no constructor assigns it, so it
		 * stays 0.
		 */
		private int columnIndex = 0;
		
		public RowIterator()
		{
			this(0, 0, -1);
		}

		public RowIterator(int flags, int startRow, int endRow)
		{
			this(flags, startRow, endRow, 0);
		}
		
		public RowIterator(int flags, int startRow, int endRow, int columnIndex)
		{
			this.filterMode = flags;
			// The start is clamped into 0..getRowCount(), and an end of -1 means the last row; on
			// an empty table the end is -1, so hasNext returns false at once.
			this.startRow = Math.min(Math.max(0, startRow), getRowCount());
			this.endRow = (endRow == -1 ? getRowCount() - 1 : Math.min(Math.max(0, endRow), getRowCount() - 1));
			this.currentRow = this.startRow - 1;
		}
		
		public boolean hasNext()
		{
			boolean acceptRow = false;
			int testRowIndex = currentRow + 1;

			// hasNext only searches ahead and stores the result in nextRow; currentRow moves in
			// next(), so calling hasNext twice finds the same row.
			if (endRow <= -1 || testRowIndex > endRow)
			{
				acceptRow   = false;
			}
			else
			{
				do
				{
					// Same bit priority as sumColumnInRange; a row that fails the test moves the
					// search to the next index until endRow is passed.
					if (filterMode == 0)
					{
						acceptRow = true;
					}
					else if (Bits.isSet(filterMode, 1))
					{
						acceptRow = ((TypedCellValue) getCell(testRowIndex, columnIndex)).isEmpty();
					}
					else if (Bits.isSet(filterMode, 2))
					{
						acceptRow = ((TypedCellValue) getCell(testRowIndex, columnIndex)).isValid();
					}
					else if (Bits.isSet(filterMode, 4))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 4);
					}
					else if (Bits.isSet(filterMode, 8))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 8);
					}
					else if (Bits.isSet(filterMode, 16))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 16);
					}
					else if (Bits.isSet(filterMode, 32))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 32);
					}
					else if (Bits.isSet(filterMode, 64))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 64);
					}
					else if (Bits.isSet(filterMode, 128))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 128);
					}
					else if (Bits.isSet(filterMode, 256))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 256);
					}
					else if (Bits.isSet(filterMode, 512))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 512);
					}
					else if (Bits.isSet(filterMode, 1024))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 1024);
					}
					else if (Bits.isSet(filterMode, 2048))
					{
						acceptRow = acceptsRow(getRowAt(testRowIndex), 2048);
					}
					
					if (!acceptRow)
					{
						testRowIndex++;
					}
				} while (!acceptRow && testRowIndex <= endRow);
			}

			// nextRow of -1 tells next() that no row is pending.
			nextRow = (acceptRow ? testRowIndex : -1);
			return acceptRow;
		}

		public Object next()
		{
			// next() without a prior hasNext runs the search itself and returns null at the end
			// instead of throwing.
			if (nextRow < 0)
			{
				if (!hasNext())
				{
					return null;
				}
			}
			
			currentRow = nextRow;
			nextRow = -1;

			return getRowAt(currentRow);
		}

		public void remove()
		{
			// do nothing
		}
	}
}
