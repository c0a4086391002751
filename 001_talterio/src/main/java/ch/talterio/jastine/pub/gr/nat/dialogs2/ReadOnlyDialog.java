/*
 * Context dialog for viewing data only. The constructor disables the OK button as soon as the base
 * dialog is built, and onAccept is overridden to do nothing.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs2;

import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.core.FormLauncher;
import ch.talterio.jastine.core.ContextDialog;

import java.awt.Frame;

/**
 * Rechte Maustaste Dialog fuer die reine Darstellung von Daten
 * (OK-Button deaktiviert).
 */
public class ReadOnlyDialog extends ContextDialog
{
    public ReadOnlyDialog(Frame wParent, Table table, FormLauncher lfStart, String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
    {
        super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
        
        super.getOkButton().setEnabled( false );
    }

    /**
     * Accepting the dialog runs no code of this class.
     */
    protected void onAccept()
    {
    	/* empty call */
    }
}
