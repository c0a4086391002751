package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.menu.ToggleMenuItem;

import java.awt.event.ActionEvent;

/**
 * Menueeintrag zum Pruefen des Formulars.
 *
 */
public class CheckboxAction extends ch.talterio.jfw.action.BaseAction {
	
	/**
	 * Unlike the other menu actions, this one implements execute. Its on/off state comes from the
	 * ToggleMenuItem that fires it, not from a field.
	 */
	private CheckboxAction() {
		super("_menuItemPruefen","_menuItemPruefenToolTip");
	}
	
	/**
	 * Uebergibt den Zustand des Menueeintrags an die Anwendung.
	 * 
	 */
	protected void execute(ActionEvent pEv) {
		// The event source must be a ToggleMenuItem, otherwise the cast fails.
		final boolean lEin = ((ToggleMenuItem)pEv.getSource()).getState();
		// The checked state of the menu item is passed straight on as the preview mode flag.
		Start.getInstance().setPreviewMode(lEin,true,false);
	}
}
