package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * A table of model nodes addressed by row and column, with row flags for filtering row iteration.
 */
public interface DataTable extends ModelNode, Refreshable {

	// table flags

	public static final int FLAG_1 = 0x01;

	public static final int FLAG_2 = 0x02;

	public static final int FLAG_4 = 0x04;

	public static final int FLAG_8 = 0x08;

	public static final int FLAG_16 = 0x10;

	public static final int FLAG_32 = 0x20;

	public static final int FLAG_64 = 0x40;

	public static final int FLAG_128 = 0x80;

	public static final int FLAG_256 = 0x100;

	public static final int FLAG_512 = 0x200;

	public static final int FLAG_1024 = 0x400;

	public static final int FLAG_2048 = 0x800;

	/**
	 * No bits set; matches no flag-specific row.
	 */
	public static final int FLAG_NONE = 0x0000;

	/**
	 * All bits set in two's complement, so it overlaps every flag.
	 */
	public static final int FLAG_ANY = -1;

	public Metadata getMetadata();

	public ModelNode getElementAt(int rowIndex, int columnIndex);

	/**
	 * Gets a DataElement of the given row in the table, specified by the row index.
	 *
	 * @param rowIndex     the row index of the given Data Element
	 * @param columnName   the columnName name to search for
	 * @return the DataElement of this tablecolumn and this row
	 */
	public ModelNode getElementByName(int rowIndex, String columnName);

	/**
	 * Gets the table row of the given row index.
	 *
	 * @param rowIndex the row index to search for
	 * @return the table row
	 */
	public ModelLink getRowAt(int rowIndex);

	/**
	 * The flag selects whether searchIndex is a model index or a view index.
	 */
	public ModelLink getRow(int searchIndex, boolean searchByModelIndex);

	/**
	 * Gets a ModelLink with the given row key, specified by the row key
	 *
	 * @param rowKey     the row key to search for
	 * @return the Model link object
	 */
	public ModelLink getRowByKey(String rowKey);

	/**
	 * The method <code>indexOfRow</code> returns the row index of the table row.
	 *
	 * @param row the table row, whose row index is searched
	 * @return the row index
	 */
	public int indexOfRow(ModelLink row);

	public int getColumnCount();

	public int getFixedRows();

	public int getSelectedCount();

	public void setSortMode(int sortMode);

	/**
	 * The parameter name keeps its spelling; it sets the filter mode read by getFilterMode.
	 */
	public void setFilterMode(int filterMore);

	public int getFilterMode();

	public void setSelectMode(int selectMode);

	public void setSelectedIndex(int row);

	/**
	 * Limits the number of rows to maximum number of rows, which
	 * are allowed to be displayed.
	 *
	 * @param rows the maximum number of rows to display.
	 */
	public void setRowLimit(int rows);

	public boolean isEditable();

	/**
	 * Gets a ModelLink with the given row name
	 *
	 * @param name     the row name to search for
	 * @return the Model link object
	 */
	public ModelLink getRowByName(String name);

	public void removeRow(int rowIndex);

	/**
	 * Adds a row filter for the given element.
	 *
	 * @param e the filter element
	 * @param operator the filter operator
	 */
	public void addFilter(DataElement e, String operator);

	public void setFilter(DataElement e, String operator);

	public void clearRow(int rowIndex);

	public void setCell(int rowIndex, int columnIndex, int targetValue);

	/**
	 * Gets a table row specified by the row identification
	 *
	 * @param rowIdentifier     the row identification to search for
	 * @return the table row
	 */
	public ModelLink getRowByIdentity(String rowIdentifier);

	/**
	 * Gets the value of a table's column accessed by its name
	 *
	 * @param columnName    the column name
	 * @return value of this column
	 */
	public double getValueByName(String columnName);

	/**
	 * Gets the value of the column accessed by column name and row index
	 *
	 * @param columnName    the column name
	 * @param rowIndex      row index
	 * @param mode          the access mode
	 * @return value of this column and row
	 */
	public double getValue(String columnName, int rowIndex, int mode);

	/**
	 * This calculates the total of the given View Group Subview column
	 * and returns the value.
	 *
	 * @param viewGroupColumnIndex column to calculate, accessible within the local subview
	 * @return the total
	 */
	public double getTotal(int viewGroupColumnIndex);

	public double getValueAt(String columnName, int rowIndex);

	/**
	 * Returns the sum of the specified range by row and column.
	 *
	 * @param rowIndex start row
	 * @param columnIndex start column
	 * @param numberOfRowsToSummarize number of rows to summarize
	 * @param numberOfColumnsToSummarize number columns to summarize
	 * @return double
	 */
	public double sumRange(int rowIndex, int columnIndex, int numberOfRowsToSummarize, int numberOfColumnsToSummarize);

	/**
	 * Returns the data column index for the given View Group viewGroupColumnIndex.
	 *
	 * @param viewGroupColumnIndex
	 * @return int - the datacolumn index for Data Table Access
	 */
	public int getIndexAt(int viewGroupColumnIndex);

	public int indexOfName(String columnName);

	public boolean isModified();

	public Iterator rowIterator();

	/**
	 * The flag selects rows by type within the index range given by fromIndex and toIndex.
	 */
	public Iterator rowIterator(int rowFlag, int fromIndex, int toIndex);

	/**
	 * The getRowCount method returns the number of rows.
	 *
	 * @return the number of table rows
	 */
	public int getRowCount();

	public String getTitle();

	/**
	 * Add a listener, which gets triggered each time an element/cell
	 * changed in a DataTable
	 *
	 * @param l the listener, which listens to changes of the DataTable
	 */
	public void addListener(ChildElement l);

	/**
	 * Checks whether the table contains the given row on the viewGroup table identified with the index.
	 *
	 * @param row the row to find
	 * @param searchIndex the view group table index, where the search should take place
	 * @return whether the row belongs to the given table index
	 */
	public boolean containsRow(ModelLink row, int searchIndex);

	public void setName(String name);

	public String getName();

	/**
	 * Checks, if the given row is visible, when showing the table.
	 *
	 * @param row the row to check.
	 * @return whether the row should be visible.
	 */
	public boolean isRowVisible(int row);

}
