/*
 * Presents a Table's Swing TableModel through the TableView interface with rows and columns
 * exchanged: every cell access passes its indices swapped, so view cell (r, c) is model cell (c,
 * r). The row count comes from the registry's row model for the table key and the column count
 * from the model's rows, and listeners are registered on the underlying model.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.WorkModel;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TaxTableModel implements TableView
{
	private Table table;
	private TableModel tableModel;
	private TableRowModel rowModel;

	public TaxTableModel(Table table)
	{
		this.table = table;
		tableModel = table.getTableModel();
		// Looked up once, so the row count follows the rows array of this object.
		rowModel = WorkModel.以().仳().getRowModel(table.getKey());
	}

	public int getRowCount()
	{
		return rowModel.getRows().length;
	}

	public int getColumnCount()
	{
		return tableModel.getRowCount();
	}

	public String getColumnName(int columnIndex)
	{
		// No names or classes are supplied for the columns.
		return null;
	}

	public Class getColumnClass(int columnIndex)
	{
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return tableModel.isCellEditable(columnIndex, rowIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return tableModel.getValueAt(columnIndex, rowIndex);
	}

	public void setValueAt(Object o, int rowIndex, int columnIndex)
	{
		tableModel.setValueAt(o, columnIndex, rowIndex);
	}

	public void addTableModelListener(TableModelListener l)
	{
		tableModel.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l)
	{
		tableModel.removeTableModelListener(l);
	}

	public TaxNode getCell(int row, int column)
	{
		// Also swapped: the view's column is passed first, then its row.
		return table.getCell(column, row);
	}

}
