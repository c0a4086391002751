/*
 * Read-only Swing table model over a list of rows, each row a Vector holding String cells for 13
 * fixed columns: file, session, address and ten further columns. Cell edits are ignored, and
 * column titles are looked up in Localization on every call.
 */
package ch.talterio.jastine.server.gui;

import ch.talterio.jfw.Localization;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Tabellenmodel für die Übersicht der Files.
 */
public class ServerFileTableModel extends DefaultTableModel
{
	/**
	 * Each element must be a Vector with at least 13 String elements, or getValueAt fails with a
	 * cast or index exception.
	 */
	private ArrayList rows;
	
	
	public ServerFileTableModel(ArrayList rows)
	{
		this.rows = rows;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 13;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// rows is null until the constructor body assigns it, and also when null is passed in;
		// both cases report an empty table.
		return rows == null ? 0 : rows.size();
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int col)
	{
		return String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col)
	{
		// The column index is used directly as the Vector index, so cell order in each row must
		// follow the column order below.
		return (String)((Vector)rows.get(row)).get(col);
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col)
	{
	}
	
	/**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex)
    {
        // Indexes outside 0 to 12 give a null title.
        switch(columnIndex)
        {
            case 0:     return Localization.getInstance().getString("_jastineServerColFile");
            case 1:     return Localization.getInstance().getString("_jastineServerColSession");
            case 2:     return Localization.getInstance().getString("_jastineServerColAddress");
            case 3:     return Localization.getInstance().getString("_jastineServerColP1");
            case 4:     return Localization.getInstance().getString("_jastineServerColP2");
            case 5:     return Localization.getInstance().getString("_jastineServerColP3");
            case 6:     return Localization.getInstance().getString("_jastineServerColP4");
            case 7:     return Localization.getInstance().getString("_jastineServerColP5");
            case 8:     return Localization.getInstance().getString("_jastineServerColP6");
            case 9:     return Localization.getInstance().getString("_jastineServerColP7");
            case 10:     return Localization.getInstance().getString("_jastineServerColP8");
            case 11:     return Localization.getInstance().getString("_jastineServerColP9");
            case 12:     return Localization.getInstance().getString("_jastineServerColP10");
            default:    return null;
        }
    }
}
