/*
 * Toolbar and menu action that toggles validation display: each call passes the inverse of the
 * main frame's current validation visibility to Start.updateView, with true and false as the other
 * two flags.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CheckAction extends BaseAction {
	/** Noargument constructor. */
	private CheckAction() {
		super("_menuItemPruefen", "_menuItemPruefenToolTip", new ImageIcon(ResourceLoader.getInstance().getImageResource("document_ok.png")));
	}
	
	protected void performAction(ActionEvent e) {
		
		Start.getInstance().updateView(!Start.getInstance().getMainFrame().isValidationVisible(), true, false);
	}
}
