/*
 * Menu action that navigates to page 1 of form VV, passing the current form and page to the
 * navigator as the first request.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.request.PageRequest;

/**
 * 'Representation' menu action
 */
public class RepresentationAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	private RepresentationAction()
	{
		super("_menuItemVertretung", "_menuItemOptionenToolTip");
	}
		
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		ch.talterio.jfw.util.PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		
		// Assumes a current page exists. The request repeats its form code and page number; for
		// example, page 3 of HA gives (1, HA, 3).
		PageRequest header = new PageRequest(1, 
			Controller.getInstance().getCurrentPage().getForm().getElementNode().getCode(),
			Controller.getInstance().getCurrentPage().getPageNumber());
			
		PageRequest optional = new PageRequest(1, "VV",
				1);

		AppContext.getInstance().getNavigator().navigate(header, optional);
		ch.talterio.jfw.util.PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}
}
