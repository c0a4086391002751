/*
 * Base for context dialogs whose action button is switched on or off according to the grid row
 * being edited. Both constructors call setup. The first call to setup adds a focus listener to the
 * grid. Each call, including every focus gain, then runs updateState again. Subclasses supply
 * findButton, which finds the named button among the dialog's components and stores it in the
 * shared button field. They also supply updateState, which computes the state and applies it to
 * that button.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs2;

import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.core.view.action.TableRow;
import ch.talterio.jastine.core.FormLauncher;
import ch.talterio.jastine.core.ContextDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Rechte Maustaste Dialog fuer korrekten Zugriff auf zugehoerige Aktionsbuttons.
 */
public abstract class AbstractButtonDialog extends ContextDialog
{

    /**
     * Holds the button once a subclass findButton has found it; while it stays null, updateState
     * searches again.
     */
    protected TableRow button = null;
    /**
     * Set after the first registration so that later setup calls, one per focus gain, do not stack
     * more listeners.
     */
    protected boolean focusListened = false;

	public AbstractButtonDialog(Dialog wParent, Table table, FormLauncher lfStart,
	                    String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
	{
		super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);		
		setup();
	}	
		
	public AbstractButtonDialog(Frame wParent, Table table, FormLauncher lfStart,
	                    String aid, String title, int selectCount, int mode, String method, int attCol, int folderCol)
	{
		super(wParent, table, lfStart, aid, title, selectCount, mode, method, attCol, folderCol);
		setup();
	}

	abstract TableRow findButton( Container container );
	public abstract boolean updateState();

	/* Registriert einmalig einen FocusListener, der den Zustand bei jedem
	 * Fokuserhalt neu berechnet. */
	protected void setup()
	{
		getGrid().getEditorComponent();
		
		if (!focusListened)
		{		
			getGrid().addFocusListener( new FocusAdapter()
					{
						@Override
						public void focusGained(FocusEvent evt)
						{
							setup();
						}
					} );
			
			focusListened = true;
		}

		// Runs on every setup call, so the button state is computed on construction and again
		// whenever the grid gains focus.
		updateState();
	}

}
