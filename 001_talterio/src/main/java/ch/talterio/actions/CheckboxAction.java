package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.components.ToggleMenuItem;

/**
 * 'Check' menu action
 */
public class CheckboxAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	private CheckboxAction()
	{
		super("_menuItemPruefen",
			"_menuItemPruefenToolTip");
	}
		
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// The event source must be a ToggleMenuItem, otherwise the cast throws ClassCastException.
		ToggleMenuItem item = (ToggleMenuItem)(e.getSource());
		boolean edit = item.getState();
		// The toggle's new state becomes the edit mode.
		Start.getInstance().showCheckPanel(edit,true,false);
	}
}
