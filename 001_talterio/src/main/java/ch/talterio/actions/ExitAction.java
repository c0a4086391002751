package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * 'Quit' menu action
 */
public class ExitAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	public ExitAction()
	{
		super("_menuItemBeenden",
			"_menuItemBeendenToolTip");
		// Alt+F4 triggers the action.
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
	}
		
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		Start.getInstance().exit(true);
	}
}
