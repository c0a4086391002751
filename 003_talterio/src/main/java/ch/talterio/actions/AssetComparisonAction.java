/*
 * Menu action that jumps from the page currently shown to page 1 of form "VV" while the main frame
 * shows a busy cursor. The from-reference uses the current page's form definition name and page
 * number.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.navigation.PageReference;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;

public class AssetComparisonAction extends BaseAction {
	/** Noargument constructor. */
	private AssetComparisonAction() {
		super("_menuItemVermoegensvergleich");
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
				"VV",
				1);

		// A current page must exist, because its form and page number are read to build the
		// from-reference. The cursor is restored only after navigate returns.
		Application.getInstance().getNavigator().navigate(first, second);

		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false); //default cursor
	}
}
