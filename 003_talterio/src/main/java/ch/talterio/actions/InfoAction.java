/*
 * Menu action that opens a new InfoDialog each time it is invoked.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.dialogs.InfoDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

public class InfoAction extends BaseAction {
	private InfoAction() {
		super("_menuItemInfo");
	}

	@Override
	protected void performAction(ActionEvent e) {
		InfoDialog infoDlg = new InfoDialog();
		infoDlg.showDialog();
	}
}
