package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.util.PathUtil;

import javax.swing.ImageIcon;

/**
 * 'personal note' menu action
 */
public class PrivateNoteAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	private PrivateNoteAction()
	{
		super("_menuItemPrivatNotiz",
			"_menuItemPrivatNotizToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("notebook.png")));
	}
		
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// The wait cursor is reset only on normal return, not if navigate throws.
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		
		// Opens page 1 of the form with code "PN".
		PageRequest header = new PageRequest(1, "PN", 1);

		AppContext.getInstance().getNavigator().navigate(null, header);
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}
}
