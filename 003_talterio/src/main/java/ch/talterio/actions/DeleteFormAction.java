/*
 * Menu action bound to Ctrl+L that hands deleting the current form entirely to Start.deleteForm.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DeleteFormAction extends BaseAction {

	private DeleteFormAction() {
		super("_menuItemFormularLoeschen");

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
	}

	@Override
	protected void performAction(ActionEvent e) {
		// No confirmation is asked here; the action only delegates.
		Start.getInstance().deleteForm();
	}
}
