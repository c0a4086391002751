/*
 * Read-only Swing table model over a list of Session objects, one row each, with five columns:
 * session id, host name with address, context name, login and logout. Values are read from the
 * Session on every getValueAt call, and getSession returns the same object for a row index. Cell
 * edits are ignored.
 */
package ch.talterio.jastine.server.gui;

import ch.talterio.jastine.server.Session;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.data.date.DateValue;

import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * Tabellenmodel für die Übersicht der Sessions.
 */
public class SessionTableModel extends DefaultTableModel
{
	/**
	 * Each element must be a Session, since getValueAt and getSession cast it directly.
	 */
	private ArrayList rows;
	
	
	public SessionTableModel(ArrayList rows)
	{
		this.rows = rows;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 5;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		// rows is null before the constructor body runs and when null is passed in; both give an
		// empty table.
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
		switch(col)
		{
			case 0:		return String.class;	
			case 1:		return String.class;
			case 2:		return String.class;
			// Login and logout columns declare DateTimeCell as their class, which table renderers
			// can select by.
			case 3:		return DateTimeCell.class;
			case 4:		return DateTimeCell.class;
			default:	return Object.class;
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col)
	{
		Session session = (Session)rows.get(row);
		
		switch(col)
		{
			// The numeric id is shown as a decimal string, for example 42 as "42".
			case 0:		return new Long(session.getId()).toString();	
			// Shows the host name followed by the numeric address in parentheses.
			case 1:		return session.getAddress().getHostName()+" ("+session.getAddress().getHostAddress()+")";	
			case 2:		return session.getContext().getContextName();	
			case 3:		return session.getLogin();	
			case 4:		return session.getLogout();	
			default:	return null;
		}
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
        switch(columnIndex)
        {
            case 0:     return Localization.getInstance().getString("_jastineServerColSession");
            case 1:     return Localization.getInstance().getString("_jastineServerColAddress");
            case 2:     return Localization.getInstance().getString("_jastineServerColContext");
            case 3:     return Localization.getInstance().getString("_jastineServerColLogin");
            case 4:     return Localization.getInstance().getString("_jastineServerColLogout");
            default:    return null;
        }
    }
    
	/**
	 * Liefert die aktuelle Session auf dieser Zeile.
	 * 
	 * @param row	Index der Zeile
	 * @return	Session
	 */
	public Session getSession(int row)
	{
		// The row index is used unchanged as the list index.
		return (Session)rows.get(row);
	}
    
    
    public static class DateTimeCell extends DateValue
    {
        public String toString()
        {
            // Formats the stored time with the default locale's date and time style.
            return DateFormat.getDateTimeInstance().format(getTime());
        }
    }
}
