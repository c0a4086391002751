/*
 * Manual entry dialog that enables its action button only when the current row has its manual
 * fields filled in. updateState reads the row at getRowIndex and checks whether the current page's
 * node type code is "HC" to choose which fields are required. It finds "Aktionsbutton2" on the
 * first call and then sets that button's action state.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs2;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.core.view.action.TableRow;
import ch.talterio.jastine.core.FormLauncher;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Dialog fuer die manuelle Erfassung; der Aktionsbutton ist nur bei
 * vollstaendigen Angaben aktiv.
 */
public class ManualEntryDialog extends AbstractButtonDialog 
{

    public ManualEntryDialog(Dialog wParent, Table table, FormLauncher lfStart, String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
    {
        super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
    }

    public ManualEntryDialog(Frame wParent, Table table, FormLauncher lfStart, String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
    {
        super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
    }
    
    /**
     * Depth-first search through nested containers. The recursive call's return value is dropped
     * because a match is stored in the shared button field, and the button==null loop condition
     * then ends every enclosing loop. A found button is disabled before it is returned. If nothing
     * matches, the result is null and the search runs again on the next update.
     */
    @Override
    TableRow findButton( Container container )
	{
		Component cb = null;

		for (int i=0; i<container.getComponents().length && button==null; i++)
		{
			cb = container.getComponent( i );

			if (cb.getName() != null && cb.getName().equals("Aktionsbutton2"))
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

	/**
	 * Spezielle Aktionsaktivierung nur wenn 'Manuelle Erfassung'
	 * Bezeichnung bzw. Strasse manuell ist.
	 */
	@Override
	public boolean updateState()
	{
		String strBez = null, strStr = null;
		
		boolean state = false;
		
		Table table = getGrid().getTable();
		Item rs = table.getRowAt( getRowIndex() );
			
		if (isHealthCare())
		{		
			// Manuelle Erfassung (HC) = Strasse + Gemeinde
			if (rs != null)
			{
				strBez = rs.getField("LB1_ColCGemeindeManuell").getText();
				strStr = rs.getField("LB1_ColCStrasseManuell").getText();
			}
			
			// In HC mode both Gemeinde and Strasse need text; with no row, both stay null and the
			// state is false.
			state = PathUtil.hasText( strBez ) && PathUtil.hasText( strStr );
		}
		else
		{
			// Manuelle Erfassung = Bezeichnung
			if (rs != null)
			{
				strBez = rs.getField("LB1_ColCBezeichnungManuell").getText();
			}
			// Otherwise only the Bezeichnung is required; an empty string such as "" gives false.
			state = (strBez!=null && strBez.length() > 0);
		}		
				
		if (button==null)
			findButton( this );

		// A button without an action keeps whatever state findButton left it in.
		if (button!=null && button.getAction()!=null)
			button.setActionEnabled( state );
	
		return state;
	}

	/**
	 * Liefert zurueck, ob die aktuelle Bearbeitung HC ist.
	 * @return true: wenn HC Daten bearbeitet werden
	 */
	public boolean isHealthCare( )
	{
		Workflow workflow = Workflow.getInstance();
	    
	    // Exact, case-sensitive comparison of the current page's form node type code with "HC".
	    return ch.talterio.jastine.Controller.getInstance().getCurrentPage().getForm().getNode().getTypeCode().equals( "HC" );
	}
}
