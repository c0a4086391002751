/*
 * Closes the application on Ctrl+F4 by running the ExitAction from ActionRegistry with a null
 * event, so closing and exiting follow the same path.
 */
package ch.talterio.actions;

import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CloseWindowAction extends BaseAction {

	private CloseWindowAction() {
		super("_menuItemSchliessen");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK));
	}

	protected void performAction(ActionEvent e) {
		ActionRegistry.getAction(ExitAction.class).actionPerformed (null);

	}
}
