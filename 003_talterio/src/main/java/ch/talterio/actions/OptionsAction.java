/*
 * Shows the options dialog from the dialog factory Start supplies, requesting it with a null owner
 * window.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class OptionsAction extends BaseAction {

	private OptionsAction() {
		super("_menuItemOptionen");
	}

	protected void performAction(ActionEvent e) {
		Window owner = null;
		Start.getInstance().getDialogFactory(owner).showDialog();
	}

}
