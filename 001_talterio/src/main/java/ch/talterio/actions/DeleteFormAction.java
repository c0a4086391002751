/*
 * Menu action bound to Ctrl+L that asks the Start instance to remove the current form; it makes no
 * checks of its own.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * 'Delete form' menu action
 */
public class DeleteFormAction extends ch.talterio.jfw.action.MenuAction
{
	public DeleteFormAction()
	{
		super("_menuItemFormularLoeschen", "_menuItemFormularLoeschenToolTip");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
	}

	protected void performAction(java.awt.event.ActionEvent e)
	{
		Start.getInstance().removeCurrentForm();
	}
}
