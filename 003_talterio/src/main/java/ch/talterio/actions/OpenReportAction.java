/*
 * Opens page 1 of a report form fixed at construction: the form's title key labels the action, and
 * its code selects the target.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.navigation.PageReference;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.model.Form;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;

public class OpenReportAction extends BaseAction {

	/**
	 * Holds the form code used as the navigation target, not display text.
	 */
	private String label;

	private OpenReportAction(Form docType) {
		super(docType.getTitleKey());
		label = docType.getCode();
	}

	/**
	 * Navigates with a null from-reference, so unlike the other page jumps it does not read the
	 * current page.
	 */
	@Override
	protected void performAction(ActionEvent e) {

		// i am busy cursor
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true);

		// report to show
		PageReference report = new PageReference(1, this.label, 1);

		// open the report
		Application.getInstance().getNavigator().navigate(null, report);

		// default cursor
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false);

	}

}
