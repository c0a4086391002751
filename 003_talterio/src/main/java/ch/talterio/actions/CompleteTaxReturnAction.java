/*
 * Shows the default dialog when no record is open, or when an open record is ready to complete and
 * saves successfully; otherwise it does nothing.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

public class CompleteTaxReturnAction extends BaseAction {

	private CompleteTaxReturnAction() {
		super("fiduciary.steuererklaerungAbschliessen");
	}

	protected void performAction(ActionEvent e) {
		boolean enabled = Start.getInstance ().getRecord () == null;

		// save is only attempted when isReadyToComplete is true.
		if ( ! enabled && ProfileSettings.getInstance ().isReadyToComplete () ) {
			if ( ProfileSettings.getInstance ().save () ) {
				enabled = true;
			}
		}

		if ( enabled ) {
			Start.getInstance ().getDefaultDialogFactory ().showDialog();
		}
	}
}
