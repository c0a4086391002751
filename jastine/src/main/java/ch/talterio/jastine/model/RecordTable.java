/*
 * Keeps a form's repeating group as an abstract table of cell elements backed by a Swing
 * DefaultTableModel. Each model row holds one Row's child cells, and the Row is found again as the
 * parent of its column-0 cell. Subclasses build rows through createRowNamed, with keys from
 * nextRowKey; the count is capped by maxRowCount and padded up to minRowCount while the form is
 * enabled. Attached rows are initialized, bound to the registered bindings, refreshed, and the
 * form is marked dirty. Insert, remove, move and logged append dispatch HistoryEvents. RowIterator
 * and sumCells share one flag filter that tests cell read-only or editable state or asks
 * acceptsRow.
 */
package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import ch.talterio.jastine.link.HistoryEvent;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.util.StringUtils;

public abstract class RecordTable extends JstAbstractTaxElement implements ComponentBuilder, JstTableModel, TableModel
{

  /**
   * Passed as the attach argument of row creation: ALWAYS runs attachRow on the new row, while
   * NEVER only adds its cells to the model.
   */
  private static final boolean ALWAYS = true;

  private static final boolean NEVER = false;

  /**
   * Kept at zero or above by setMinRowCount; removeRow and reload pad the table back up to this
   * count.
   */
  private int minRowCount = 0;

  /**
   * A negative value means no cap; createRow and insertRow add nothing once the row count reaches
   * a non-negative value.
   */
  private int maxRowCount = -1;

  /**
   * -1 means no override, so getPageSize falls back to the minimum row count.
   */
  private int pageSizeOverride = -1;

  private String description = null;

  /**
   * Holds Element cells, not plain values; getValueAt unwraps them as CellValue for Swing views.
   */
  private DefaultTableModel tableModel = new DefaultTableModel();

  /**
   * The full constructor sets both flags and mode to 2 before any rows are filled.
   */
  private int flags;
  
  private int mode;
  
  /**
   * Binding entries applied by bindRow to every attached row and undone by load and removeBinding.
   */
  private ArrayList bindings = new ArrayList();
  
  /**
   * Index of the last row found by indexOfRow, used as the start of the next search.
   */
  private int lastIndexHint = 0;
  
  public int getMode()
  {
  	return mode;
  }

  public void setMode(int mode)
  {
  	this.mode = mode;
  }

  public RecordTable()
  {
    this(null, null);
  }

  public RecordTable(FormRoot formRoot, Element element)
  {
    this(formRoot, element, 0);
  }

  public RecordTable(FormRoot formRoot, Element element, int minRowCount)
  {
    this(formRoot, element, null, minRowCount);
  }

  public RecordTable(FormRoot formRoot, Element element, String name)
  {
    this(formRoot, element, name, 0);
  }

  /**
   * Rows padded here use NEVER, so they get cells in the model but are not initialized, bound or
   * refreshed, and the form is not marked dirty.
   */
  public RecordTable(FormRoot formRoot, Element element, String name, int minRowCount)
  {
    super(formRoot, element, name);
    setFlags(2);
    setMode(2);
    fillRowsTo(minRowCount, NEVER);
  }

  /**
   * After the parent reloads, the table is padded back to its minimum, again without attaching the
   * new rows.
   */
  public void reload()
  {
    super.reload();
    fillRowsTo(getMinRowCount(), NEVER);
  }

  /**
   * Removes empty rows from the end until the minimum is reached; with min 2 and rows [filled,
   * empty, empty, empty], two rows go and then the parent's trim runs. removeRow's refill adds
   * nothing here because the count never drops below the minimum.
   */
  public void trimTrailingRows()
  {
    while(getRowCount() > getMinRowCount())
    {
      Row lastRow = getRowAt(getRowCount() - 1);
      if(lastRow.isEmpty())
      {
        removeRow(getRowCount() - 1);
      }
      else
      {
        // a non-empty trailing row stops trimming without delegating to the parent
        return;
      }
    }
    super.trimTrailingRows();
  }

  /**
   * Returns this same object as the JstTableModel view; no separate model is created.
   */
  public JstTableModel asTableView()
  {
    return(JstTableModel)this;
  }

  /**
   * Rows are added only when a form is present and that form is enabled; with no form or a
   * disabled form the count is left unchanged even if it is below the minimum.
   */
  private void ensureRowCount(int minRowCount, boolean clear)
  {
    if(getForm() == null || !getForm().isEnabled())
    {
      return;
    }
    int currentRowCount = asTableView().getRowCount();
    // The loop runs minRowCount minus the current count times; an append refused at maxRowCount
    // adds nothing, but the remaining passes still run.
    for(int i = currentRowCount; i < minRowCount; i++)
    {
      tryAppendRow(clear);
    }
  }

  /**
   * Called after each removal; with min 3 and 3 rows, removing one leaves 2, and a fresh attached
   * row is appended at the end.
   */
  private void ensureMinRows()
  {
    ensureRowCount(getMinRowCount(), ALWAYS);
  }

  public Element getCell(int rowIndex, int colIndex)
  {
    return(Element)tableModel.getValueAt(rowIndex, colIndex);
  }

  /**
   * Returns null when no cell in row 0 has that name, including when the table has no rows.
   */
  public Element getCellByColumn(int index, String columnName)
  {
    int colIndex = indexOfColumn(columnName);
    if(colIndex > -1)
    {
      return getCell(index, colIndex);
    }
    return null;
  }

  /**
   * Returns the topmost row of the trailing run of empty rows. For [filled, empty, empty] it
   * returns the row at index 1, and it returns null when the last row is filled, there are no
   * rows, or there is no form.
   */
  public Row findLastRow()
  {
    Row lastRow = null;
    if(getForm() == null)
    {
      return lastRow;
    }
    int index = getRowCount();
    while(index > 0)
    {
      Row row = getRowAt(index - 1);
      if(row.isEmpty())
      {
        lastRow = row;
        index--;
      }
      else
      {
        break;
      }
    }
    return lastRow;
  }

  public final int getMinRowCount()
  {
    return minRowCount;
  }

  /**
   * Negative values are clamped, so setMinRowCount(-5) stores 0.
   */
  public void setMinRowCount(int minRows)
  {
    minRowCount = Math.max(minRows, 0);
  }

  public final int getMaxRowCount()
  {
    return maxRowCount;
  }

  /**
   * Not checked against the current row count; rows already past a new cap stay, and only further
   * appends are refused.
   */
  public void setMaxRowCount(int maxRowCount)
  {
    this.maxRowCount = maxRowCount;
  }

  /**
   * With no override and a minimum of 10 this returns 10; after setPageSize(25) it returns 25
   * until it is set to -1 again.
   */
  public int getPageSize()
  {
    if(pageSizeOverride == -1)
    {
      return getMinRowCount();
    }
    return pageSizeOverride;
  }

  public void setPageSize(int pageSize)
  {
    pageSizeOverride = pageSize;
  }

  /**
   * Also makes rowCount the new minimum, which can lower it, then appends attached rows up to it.
   */
  public void fillRows(int rowCount)
  {
    fillRowsTo(rowCount, ALWAYS);
  }

  private void fillRowsTo(int rowCount, boolean clear)
  {
    setMinRowCount(rowCount);
    ensureRowCount(getMinRowCount(), clear);
  }

  /**
   * Appends attached rows up to rowCount without changing the minimum, so later removals may
   * shrink below it.
   */
  public void ensureRows(int rowCount)
  {
    fillTo(rowCount, ALWAYS);
  }

  private void fillTo(int rowCount, boolean flag)
  {
    ensureRowCount(rowCount, flag);
  }

  /**
   * The history event with operation 4 is dispatched whether or not a row was actually added; the
   * boolean reports the add.
   */
  public boolean appendRowLogged()
  {
    boolean result = tryAppendRow(ALWAYS);

    HistoryEvent event = new HistoryEvent(getForm());
    event.setPath(getPath());
    event.setOperation(4);
    EventDispatcher.getInstance().dispatch(event);

    return result;
  }

  /**
   * Returns null when the table is at maxRowCount; otherwise the row is built under the given name
   * and attached.
   */
  public Row appendNamedRow(String rowName)
  {
    return createRow(ALWAYS, rowName);
  }

  private boolean tryAppendRow(boolean attach)
  {
    return(createRow(attach, null) != null);
  }

  /**
   * Returns null at the cap, before any row is built. Dependents are registered before attaching
   * so they exist when the row is bound and refreshed.
   */
  private Row createRow(boolean attach, String name)
  {
    int currentRowCount = getRowCount();
    if(maxRowCount >= 0 && currentRowCount >= maxRowCount)
    {
      return null;
    }
    Row row = buildRow(name);
    // Cells go into the model in the iteration order of the row's child map, and that order
    // defines the column indexes.
    tableModel.addRow(row.getChildMap().values().toArray());
    // Dependents are registered only when the form is read-only; removeDependents runs under the
    // same condition.
    if(getForm().isReadOnly())
    {
      getForm().getOwner().addDependent(row);
    }
    if(attach)
    {
      attachRow(row);
    }
    setChanged();
    return row;
  }

  // Note: attach flag forced to ALWAYS!
  public void insertRow(int index)
  {
    // Always attaches and notifies, unlike createRow, and it logs the insert with operation 1.
    if( (maxRowCount >= 0) && (getRowCount() >= maxRowCount) )
    {
      return;
    }

    Row row = newRow();

    // An index below zero or at or past the row count appends at the end instead of inserting.
    if((index < getRowCount()) && (index >= 0)) // i-th row
    {
      tableModel.insertRow(index, row.getChildMap().values().toArray()); 
    }
    else
    {
      tableModel.addRow(row.getChildMap().values().toArray());
    }
    
    if(getForm().isReadOnly())
    {
      getForm().getOwner().addDependent(row);
    }

    attachRow(row);
    setChanged();
    notifyChanges();

    // The event carries the requested index even when the row was appended at the end.
    HistoryEvent event = new HistoryEvent(getForm());
    event.setPath(getPath());
    event.setOperation(1);
    event.setRowIndex(index);
    EventDispatcher.getInstance().dispatch(event);
  }

  /** Builds the row of the given name with its cells (the concrete table's row layout). */
  protected abstract Row createRowNamed(String rowName);

  private Row newRow()
  {
    return buildRow(null);
  }

  /**
   * Without a name the row gets the next numeric key. The model's column count is set only from
   * the first row built, so every row is assumed to have that many cells.
   */
  private Row buildRow(String rowName)
  {
    if(rowName == null)
    {
      rowName = nextRowKey();
    }

    Row row = createRowNamed(rowName);

    if(tableModel.getColumnCount() == 0)
    {
      tableModel.setColumnCount(row.getChildMap().size());
    }
    return row;
  }

  /**
   * Initialization precedes binding, and binding precedes the refresh, so refreshed values already
   * see the bound cell types.
   */
  private void attachRow(Row row)
  {
    row.initialize();
    bindRow(row);
    row.refreshIfEnabled();
    getForm().setDirty(true);
  }

  /**
   * While the form is not yet initialized, it is marked initialized for the duration of the
   * removal, a history event with operation 2 is dispatched, and the flag is cleared again at the
   * end; an initialized form logs nothing here.
   */
  public void removeRow(int index)
  {
    boolean mustLeave = false;
    if(!( (TaxModel)getForm() ).isInitialized())
    {
    	( (TaxModel)getForm() ).setInitialized(true);
    	mustLeave = true;
	    HistoryEvent event = new HistoryEvent(getForm()); 
	    event.setPath(getPath());
	    event.setOperation(2);
	    event.setRowIndex(index);
	    EventDispatcher.getInstance().dispatch(event);
    }
    
    // An out-of-range index removes nothing, though the history event above may still have been
    // sent.
    if(index >= 0 && index < getRowCount())
    {
      Row row = getRowAt(index);
      // Dependents targeting the row are dropped before its cells leave the model and the row is
      // destroyed.
      removeDependents(row);
      tableModel.removeRow(index);
      row.destroy();
      ensureMinRows();
      setChanged();
      getForm().setDirty(true);
      notifyChanges();
    }

    if(mustLeave)
    {
    	( (TaxModel)getForm() ).setInitialized(false);
    }
  }

  /**
   * Matches are gathered first and removed in a second pass, so the owner's dependent iteration
   * finishes before any holder is modified.
   */
  private void removeDependents(Element deleted)
  {
    if(!getForm().isReadOnly())
    {
      return;
    }
    
    ArrayList dependends = new ArrayList();
    
    Iterator iter = getForm().getOwner().dependentIterator();
    while(iter.hasNext())
    {
      Dependent f = (Dependent)iter.next();
      if(deleted == f.getTarget())
      {
        dependends.add(f);
      }
    }

    Iterator localIter = dependends.iterator();
    while(localIter.hasNext())
    {
    	Dependent f = (Dependent)localIter.next();
      f.getHolder().removeDependent(f);
    }
}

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
    return java.lang.String.class;
  }

  /**
   * Each stored cell must be a CellValue, or the cast fails.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return(( (CellValue)tableModel.getValueAt(rowIndex, columnIndex) ).getObjectValue());
  }

  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    tableModel.fireTableRowsUpdated(rowIndex, rowIndex);
  }

  public String getColumnName(int columnIndex)
  {
    return null;
  }

  /**
   * Reads names from row 0, so the table needs at least one row.
   */
  public String getColumnNameAt(int columnIndex)
  {
    return(( (CellValue)tableModel.getValueAt(0, columnIndex) ).getName());
  }

  public void addTableModelListener(TableModelListener lst)
  {
    tableModel.addTableModelListener(lst);
  }

  public void removeTableModelListener(TableModelListener lst)
  {
    tableModel.removeTableModelListener(lst);
  }

  /**
   * The move is logged before the range check, so an event with operation 3 is sent even when the
   * rows stay in place.
   */
  public void moveRow(int oldIndex, int newIndex, int lines)
  {
    HistoryEvent event = new HistoryEvent(getForm());
    event.setPath(getPath());
    event.setOperation(3);
    event.setRowIndex(oldIndex);
    event.setEndIndex(newIndex);
    event.setTargetIndex(lines);
    EventDispatcher.getInstance().dispatch(event);

    // The target lines and the end of the moved block are range checked; oldIndex and newIndex
    // themselves are not.
    if(lines >= 0 && lines + (newIndex - oldIndex) < getRowCount())
    { 
      tableModel.moveRow(oldIndex, newIndex, lines);
      setChanged();
      notifyChanges();
    }
  }

  public void update(Observable o, Object arg)
  {
  }

  /**
   * Keys must parse as integers, or parseInt throws NumberFormatException. For child keys "1", "3"
   * and "2" the result is "4", and with no children it is "1".
   */
  public String nextRowKey()
  {
    int max = 0;
    Iterator iter = getChildMap().keySet().iterator();
    while(iter.hasNext())
    {
      String x = (String)iter.next();
      max = Math.max(max, Integer.parseInt(x));
    }
    max++;
    return String.valueOf(max);
  }

  
  public double sumColumn(String columnName)
  {
    return sumColumnAt(indexOfColumn(columnName));
  }
  
  public double sumColumnAt(int column)
  {
    return sumCells(column, 0, 0, -1);
  }
  
  public double sumColumnFrom(String columnName, int filterFlags)
  {
    return sumCells(indexOfColumn(columnName), filterFlags, 0, -1);
  }
  
  public double sumColumnRange(String columnName, int startRow, int endRow)
  {
    return sumCells(indexOfColumn(columnName), 0, startRow, endRow);
  }
  
  /**
   * Row bounds are clamped: startRow below 0 becomes 0, and endRow -1 means the last row. The
   * column's data type is taken from row 0 only.
   */
  public double sumCells(int col, int filterFlags, int startRow, int endRow)
  {
    int startRowN = Math.max(0, startRow);
    int endRowN = endRow == -1 ? getRowCount() - 1 : Math.min(Math.max(0, endRow), getRowCount() - 1);
    double ret = 0;
    
    boolean match = false;
    // The check on row 0 needs at least one row, and an unknown column name gives -1, so the sum
    // is 0 in either case.
    if(col >= 0 && col < getColumnCount() && startRowN < getRowCount() && getCell(0, col) instanceof DataElement)
    {
      byte dataType = ((DataElement)getCell(0, col)).getDatatype();
      
      // only numeric data types (3 and 4) are summed
      if(dataType == DataElement.DATATYPE_DECIMAL || dataType == DataElement.DATATYPE_BOOLEAN)
      {
        for(int currentRow = startRowN; currentRow <= endRowN; currentRow++)
        {
          match = false;
  
          // Only the first branch whose flag isSet reports decides, tested in ascending bit order;
          // flags 6 therefore filter by isEditable. Nonzero flags that match no branch exclude
          // every row, so the sum is 0.
          if(filterFlags == 0)
          {
            match = true;
          }
          else if(StringUtils.isSet(filterFlags, 1))
          {
            match = ((DataElement)getCell(currentRow, col)).isReadOnly();
          }
          else if(StringUtils.isSet(filterFlags, 2))
          {
            match = ((DataElement)getCell(currentRow, col)).isEditable();
          }
          else if(StringUtils.isSet(filterFlags, 4))
          {
            match = acceptsRow(getRowAt(currentRow), 4);
          }
          else if(StringUtils.isSet(filterFlags, 8))
          {
            match = acceptsRow(getRowAt(currentRow), 8);
          }
          else if(StringUtils.isSet(filterFlags, 16))
          {
            match = acceptsRow(getRowAt(currentRow), 16);
          }
          else if(StringUtils.isSet(filterFlags, 32))
          {
            match = acceptsRow(getRowAt(currentRow), 32);
          }
          else if(StringUtils.isSet(filterFlags, 64))
          {
            match = acceptsRow(getRowAt(currentRow), 64);
          }
          else if(StringUtils.isSet(filterFlags, 128))
          {
            match = acceptsRow(getRowAt(currentRow), 128);
          }
          else if(StringUtils.isSet(filterFlags, 256))
          {
            match = acceptsRow(getRowAt(currentRow), 256);
          }
          else if(StringUtils.isSet(filterFlags, 512))
          {
            match = acceptsRow(getRowAt(currentRow), 512);
          }
          else if(StringUtils.isSet(filterFlags, 1024))
          {
            match = acceptsRow(getRowAt(currentRow), 1024);
          }
          else if(StringUtils.isSet(filterFlags, 2048))
          {
            match = acceptsRow(getRowAt(currentRow), 2048);
          }
          
          if(match)
          {
            // Example: decimal cells 2.5, 4 and 1 with no filter over all rows give 7.5.
            ret += getCell(currentRow, col).getNumericValue();
          }
        }
      }
    }
    
    return ret;
  }
  
  /**
   * Counts rows over the whole table by walking the same iterator that filteredRows returns.
   */
  public int countMatching(int flags)
  {
    int count = 0;
    Iterator it = filteredRows(flags, 0, -1);
    while(it.hasNext())
    {
      it.next();
      count++;
    }
    return count;
  }
  
  public Iterator rowIterator()
  {
    return new RowIterator();
  }

  public Iterator filteredRows(int filterFlags, int startRow, int endRow)
  {
    return new RowIterator(filterFlags, startRow, endRow);
  }
  
  /**
   * Compares the names of row 0's cells; returns -1 when the table is empty or no name equals
   * columnName.
   */
  public int indexOfColumn(String columnName)
  {
    int result = -1;
    boolean found = false;
    int i = 0;

    if(getRowCount() > 0)
    {
      while(!found && i < getColumnCount())
      {
        if(getCell(0, i).getName().equals(columnName))
        {
          found = true;
        }
        else
        {
          i++;
        }
      }
    }
    if(found)
      result = i;
    return result;
  }

  public boolean hasExtraRows()
  {
    return getRowCount() > getMinRowCount();
  }

  /**
   * The row is the parent of the column-0 cell; an index out of range gives null.
   */
  public Row getRowAt(int rowIndex)
  {
    Row row = null;
    if(rowIndex >= 0 && rowIndex < getRowCount())
    {
      row = (Row)getCell(rowIndex, 0).getParent();
    }
    return row;
  }

  /**
   * Linear search in row order; the first row whose name equals rowName wins, and null means none.
   */
  public Row findRowByName(String rowName)
  {
    Iterator iter = rowIterator();
    while(iter.hasNext())
    {
      Row row = (Row)iter.next();
      if( row.getName().equals(rowName) )
      {
        return row;
      }
    }
    return null;
  }
  
  /**
   * With 0 rows and index 2, three logged appends run; the loop also stops when an append is
   * refused at maxRowCount, and then null is returned.
   */
  public Row rowAtLoading(int index, boolean ensureRow)
  {

    if(ensureRow) // if the row doesn't exist, append rows until it does
    {
      boolean result = true;
      while(result && getRowCount() <= index)
      {
        result = appendRowLogged();
      }
    }
    return getRowAt(index);
  }

  /**
   * Searches forward from the hint, then backward from just before it. With 5 rows, hint 3 and the
   * row at index 1, it checks 3, 4, 2, then 1, and stores 1 as the new hint. A hint at or past the
   * count starts at the last row.
   */
  public int indexOfRow(Row row)
  {
    int rowCount = getRowCount();
    int startIndex = lastIndexHint >= rowCount ? rowCount - 1 : lastIndexHint;
    
    if(rowCount > 0)
    {
      for(int i = startIndex; i < rowCount; i++)
      {
        if(row == ((Element)tableModel.getValueAt(i, 0)).getParent())
        {
          lastIndexHint = i;
          return i;
        }
      }
      if(startIndex > 0)
      {
        for(int i = startIndex - 1; i >= 0; i--)
        {
          if(row == ((Element)tableModel.getValueAt(i, 0)).getParent())
          {
            lastIndexHint = i;
            return i;
          }
        }
      }
    }
    return -1;
   }

  /**
   * Resets all children and removes the rows beyond the minimum row count.
   */
  public void reset()
  {
    Iterator it = getChildMap().values().iterator();
    while(it.hasNext())
    {
      Element e = (Element)it.next();
      e.reset();
    }

    // Removes from the end down to the minimum, so removeRow's refill never adds rows back here.
    int i = this.getRowCount() - 1;
    while(i >= this.getMinRowCount())
    {
      removeRow(i);
      i--;
    }
	}
  
	/**
	 * Re-sets the cell's current value in the table model so that listeners are notified.
	 */
	public void setCell(CellValue cval)
	{
		if(cval != null)
		{
			int row;
			// A cell whose row is not in the table, or whose name is not a column, is skipped
			// silently.
			row = indexOfRow(((Row)cval.getParent()));
			if(row >= 0)
			{
				int col = indexOfColumn(cval.getName());
				if(row >= 0 && col >= 0)
				{
					tableModel.setValueAt(tableModel.getValueAt(row, col), row, col);
				}
			}
		}
	}

  /**
   * Default accepts every row for every filter bit; subclasses can override it to give bits 4 to
   * 2048 meaning.
   */
  public boolean acceptsRow(Row row, int filter)
  {
    return true;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Returns false and changes nothing when isSet already reports the flag; otherwise ORs it in.
   */
  public boolean addFlag(int flag)
  {
    if(StringUtils.isSet(getFlags(), flag))
    {
      return false;
    }
    setFlags(getFlags() | flag);
    return true;
  }

  public final int getFlags()
  {
    return flags;
  }

  public boolean hasFlag(int flag)
  {
    return StringUtils.isSet(getFlags(), flag);
  }

  /**
   * Only clears a flag: when isSet reports it, XOR removes it and true is returned; a flag that is
   * not set stays unset and false is returned.
   */
  public boolean toggleFlag(int flag)
  {
    if(StringUtils.isSet(getFlags(), flag))
    {
      setFlags(getFlags() ^ flag);
      return true;
    }
    return false;
  }

  public final void setFlags(int flags)
  {
    this.flags = flags;
  }

  public boolean hasErrors()
  {
    return hasErrorsFrom(0);
  }

  /**
   * Walks rows from startRow with no filter and stops at the first cell reporting errors.
   */
  public boolean hasErrorsFrom(int startRow)
  {
    RowIterator ri = new RowIterator(0, startRow, -1);
    LeafNode row;
    Element child;
    while(ri.hasNext()) // rows
    {
      row = (LeafNode)ri.next();
      Iterator mit = row.getChildMap().values().iterator();
      while(mit.hasNext()) // cells
      {
        child = (Element)mit.next();
        if(child.hasErrors())
        {
          return true;
        }
      }
    }
    return false;
  }
  
  
  
  /**
   * After the parent loads, every registered binding is unbound from every current row; the
   * bindings list itself is kept.
   */
  public void load()
  {
    super.load();

    Binding currentBinding;
    
    Iterator iter = rowIterator();
    while(iter.hasNext())
    {
      Row row = (Row)iter.next();
      for(int i = 0; i < bindings.size(); i++)
      {
        currentBinding = (Binding)bindings.get(i);
        row.getChild(currentBinding.getColumnName()).unbind(currentBinding.getCellType());
      }
    }
  }

  /**
   * Applies the bindings in registration order; a binding whose column has no child in this row
   * depends on getChild's handling of that name.
   */
  private void bindRow(Row row)
  {
    Binding currentBinding;
    for(int i = 0; i < bindings.size(); i++)
    {
      currentBinding = (Binding)bindings.get(i);
      row.getChild(currentBinding.getColumnName()).bind(currentBinding.getCellType());
    }
  }
  
  /**
   * Binds existing rows now; rows attached later pick the binding up through attachRow.
   */
  public void addBinding(DataElement cellType, String columnName)
  {
    bindings.add(new Binding(cellType, columnName));
    Iterator iter = rowIterator();
    while(iter.hasNext())
    {
      Row row = (Row)iter.next();
      row.getChild(columnName).bind(cellType);
    }
  }
  
  /**
   * A binding matches on equal column name and the identical cell type object.
   */
  public void removeBinding(DataElement cellType, String columnName)
  {
    Binding currentBinding;
    for(int i = 0; i < bindings.size(); i++)
    {
      currentBinding = (Binding)bindings.get(i);
      if(currentBinding.getColumnName().equals(columnName) && (currentBinding.getCellType() == cellType))
      {
        // detach from rows
        Iterator iter = rowIterator();
        while(iter.hasNext())
        {
          Row row = (Row)iter.next();
          row.getChild(currentBinding.getColumnName()).unbind(currentBinding.getCellType());
        }
        // delete it from the binding list
        bindings.remove(currentBinding);
        // Ends the loop after the first match, so a duplicate binding stays registered.
        i = bindings.size();
      }
    }
  }
  
  /**
   * Pairs a cell type with a column name to be bound in every attached row.
   */
  private class Binding
  {
    private DataElement element = null;
    private String columnName = null;
    
    public Binding(DataElement cellType, String columnName)
    {
      this.element = cellType;
      this.columnName = columnName;
    }
    
    public String getColumnName()
    {
      return columnName;
    }
    
    public DataElement getCellType()
    {
      return element;
    }
  }
  
  /**
   * Scans ahead in hasNext and caches the found index in nextRow, so next returns that row without
   * testing it again.
   */
  private class RowIterator implements Iterator
  {
    private int filterFlags = 0;

    private int startRow = 0;

    private int endRow = 0;

    private int currentRow = -1;

    private int nextRow = -1;

    private int columnIndex = 0;

    public RowIterator()
    {
      this(0, 0, -1);
    }

    public RowIterator(int filterFlags, int startRow, int endRow)
    {
      this(filterFlags, startRow, endRow, 0);
    }

    public RowIterator(int filterFlags, int startRow, int endRow, int columnIndex)
    {
      this.filterFlags = filterFlags;
      // The start is clamped to 0 through the row count, and the end is clamped to the last row,
      // with -1 meaning the last row; an empty table gives an end of -1 and no rows.
      this.startRow = Math.min(Math.max(0, startRow), getRowCount());
      this.endRow =
          endRow == -1 ? getRowCount() - 1 : Math.min(Math.max(0, endRow), getRowCount() - 1);
      // Starts one before startRow so the first hasNext tests startRow itself; rows 0 to 4 with
      // start 2 yield 2, 3 and 4.
      currentRow = this.startRow - 1;
    }

    /**
     * Does not advance currentRow, so calling it repeatedly without next is harmless. The filter
     * branches match sumCells.
     */
    public boolean hasNext()
    {
      boolean match = false;
      int currentRow1 = currentRow + 1;
      if(endRow > -1 && currentRow1 <= endRow)
      {
        do
        {
          if(filterFlags == 0)
          {
            match = true;
          }
          else if(StringUtils.isSet(filterFlags, 1))
          {
            match = ((DataElement)getCell(currentRow1, columnIndex)).isReadOnly();
          }
          else if(StringUtils.isSet(filterFlags, 2))
          {
            match = ((DataElement)getCell(currentRow1, columnIndex)).isEditable();
          }
          else if(StringUtils.isSet(filterFlags, 4))
          {
            match = acceptsRow(getRowAt(currentRow1), 4);
          }
          else if(StringUtils.isSet(filterFlags, 8))
          {
            match = acceptsRow(getRowAt(currentRow1), 8);
          }
          else if(StringUtils.isSet(filterFlags, 16))
          {
            match = acceptsRow(getRowAt(currentRow1), 16);
          }
          else if(StringUtils.isSet(filterFlags, 32))
          {
            match = acceptsRow(getRowAt(currentRow1), 32);
          }
          else if(StringUtils.isSet(filterFlags, 64))
          {
            match = acceptsRow(getRowAt(currentRow1), 64);
          }
          else if(StringUtils.isSet(filterFlags, 128))
          {
            match = acceptsRow(getRowAt(currentRow1), 128);
          }
          else if(StringUtils.isSet(filterFlags, 256))
          {
            match = acceptsRow(getRowAt(currentRow1), 256);
          }
          else if(StringUtils.isSet(filterFlags, 512))
          {
            match = acceptsRow(getRowAt(currentRow1), 512);
          }
          else if(StringUtils.isSet(filterFlags, 1024))
          {
            match = acceptsRow(getRowAt(currentRow1), 1024);
          }
          else if(StringUtils.isSet(filterFlags, 2048))
          {
            match = acceptsRow(getRowAt(currentRow1), 2048);
          }

          if(!match)
            currentRow1++;
        }
        while(!match && currentRow1 <= endRow);
      }
      // nextRow -1 tells next that no match is cached.
      nextRow = match ? currentRow1 : -1;
      return match;
    }

    /**
     * Past the end it returns null instead of throwing NoSuchElementException.
     */
    public Object next()
    {
      Object next = null;
      if(nextRow >= 0 || hasNext())
      {
        currentRow = nextRow;
        nextRow = -1;
        next = getRowAt(currentRow);
      }
      return next;
    }

    public void remove()
    {
    }
  }

 

	/** The columns left out when the table is shown for entry. */
	private final java.util.Set<String> hiddenColumns = new java.util.HashSet<String>();

	/**
	 * Names are kept in a set, so hiding a column twice has no further effect.
	 */
	@Override
	public void hideColumn(String column) {
		hiddenColumns.add(column);
	}

	@Override
	public boolean isColumnHidden(String column) {
		return hiddenColumns.contains(column);
	}
}
