/*
 * Dialog for sublet and third-party letting that enables "Aktionsbutton0" only when the current
 * row has both a description and a postal code. The table ID decides which cells are read. Any
 * table other than LD1_TblUntervermietung or PJ_TblLSErtraege leaves both values null, which keeps
 * the button disabled.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs2;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.core.view.action.TableRow;
import ch.talterio.jastine.core.FormLauncher;
import ch.talterio.jfw.gui.StandardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Unter-/Fremdvermietung Dialog
 */
public class TenancyDialog extends AbstractButtonDialog
{

    public TenancyDialog(Frame wParent, Table table, FormLauncher lfStart, String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
    {
        super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
    }

    public TenancyDialog(Dialog wParent, Table table, FormLauncher lfStart, String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
    {
        super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
    }

    public TenancyDialog(StandardDialog wParent, Table table, FormLauncher lfStart, String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
    {
        super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
    }
    
    /**
     * Same depth-first search as in the other button dialogs. A recursive match is stored in the
     * shared button field, which ends the outer loops through their button==null condition. The
     * found button is disabled before it is returned, and the result stays null until a component
     * named "Aktionsbutton0" appears.
     */
    @Override
    TableRow findButton( Container container )
	{
		Component cb = null;

		for (int i=0; i<container.getComponents().length && button==null; i++)
		{
			cb = container.getComponent( i );

			if (cb.getName() != null && cb.getName().equals("Aktionsbutton0"))
			{
				((TableRow)cb).setActionEnabled(false);
				return button = (TableRow)cb;
			}
			else if (cb instanceof Container)
			{
				findButton( (Container)cb );
			}
		}
		
		return button;
	}


	/* Spezielle Aktionsaktivierung nur wenn Unter- (bzw. Fremdvermietung)
	 * bezeichnet und PLZ ist. */
	@Override
	public boolean updateState()
	{
		String strBez = null, strPlz = null;
		
		boolean state = false;
		
		Table table = getGrid().getTable();
		Item rs = table.getRowAt( getRowIndex() );
				
		if (rs != null)
		{
			// The table ID selects the column names, since each table uses different cell
			// identifiers for the same data.
			if (table.getId().equals( "LD1_TblUntervermietung" ))
			{
				strBez = rs.getField("LD1_ColCBezeichnung").getText();
				strPlz = rs.getField("LD1_ColCPlz").getText();
			}
			else if (table.getId().equals( "PJ_TblLSErtraege" ))
			{
				// In the PJ table the postal code is read with getStringValue instead of getField,
				// unlike the description.
				strBez = rs.getField("PJ_ColCABezeichnung").getText();
				// the PLZ of the rented rooms (null while the row has no such cell)
				strPlz = rs.getStringValue("PJ_ColCZimmerPlz");
			}
		}

		// Both values must be non-null and non-empty; for example "Studio" with postal code ""
		// gives false.
		state = strBez!=null && strPlz!=null && strPlz.length() > 0 && strBez.length() > 0;

		// The search runs only until a button has been found once.
		if (button==null)
			findButton( this );

		// The button is updated only if it has an action attached.
		if (button!=null && button.getAction()!=null)
			button.setActionEnabled( state );
	
		return state;
	}
}
