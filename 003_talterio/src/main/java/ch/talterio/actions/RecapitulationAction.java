/*
 * Menu action that navigates from the current page to page 1 of the recapitulation form "RK", with
 * a busy cursor on the main frame while navigating.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.navigation.PageReference;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;

/**
 * Navigiert von der aktuellen Seite zur Rekapitulation.
 */
public class RecapitulationAction extends BaseAction {
	/** Noargument constructor.  */
	private RecapitulationAction() {
		super("_menuItemRekapitulation");
	}

	@Override
	protected void performAction(ActionEvent e) {
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true); //'i am busy' cursor

		//from-record
		PageReference first = new PageReference(
				1,
				Application.getInstance().getCurrentPage().getForm().getDefinition().getName(),
				Application.getInstance().getCurrentPage().getPageNumber());

		//to-record
		PageReference second = new PageReference(
				1,
				"RK",
				1);

		// Both references are passed to the navigator; the default cursor comes back only after
		// navigate returns.
		Application.getInstance().getNavigator().navigate(first, second);

		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false); //default cursor
	}
}
