/*
 * Shows the deadline renewal dialog over the main window, bracketed by beginOperation and
 * endOperation on the application.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.vs.nat.renewal.DeadlineRenewalDialog;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.app.AppContext;

import java.awt.Frame;
import java.awt.event.ActionEvent;

public class DeadlineRenewalAction extends BaseAction {

	private DeadlineRenewalAction() {
		super("_menuItemDeadlineRenewal", "_menuItemDeadlineRenewalToolTip");
	}

	protected void performAction(final ActionEvent e) {
		Application.getApplication().beginOperation();
		// AppContext's main window is cast to Frame, so it must be a Frame for the dialog to open.
		DeadlineRenewalDialog dialog = new DeadlineRenewalDialog((Frame)AppContext.getMainWindow());
		dialog.showDialog();
		Application.getApplication().endOperation();
	}
}
