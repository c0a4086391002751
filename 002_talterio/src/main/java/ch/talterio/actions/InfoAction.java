/*
 * Shows the about dialog on the main frame and, after showDialog returns, reloads the
 * DocumentStore.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.DocumentStore;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.blankforms.AboutDialog;

import java.awt.event.ActionEvent;

/**
 * Diese Klasse zeigt den Info-Dialog an.
 */
public class InfoAction extends ch.talterio.jfw.action.BaseAction {
	
	private InfoAction() {
		super("_menuItemInfo","_menuItemInfoToolTip");
	}
	
	protected void execute(ActionEvent pEv) {
		AboutDialog lDialog = new AboutDialog(Start.getInstance().getMainFrame());
		lDialog.showDialog();		
		// An exception thrown by the reload is caught here and does not propagate out of execute.
		try {
			DocumentStore.getInstance().reload();
		} catch (Exception dummy) {}		
	}
}
