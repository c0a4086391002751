package ch.talterio.actions;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.InputEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Switches to a given page of the current form.
 * There is one instance of this class per page number.
 */
public class PageAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * The page number
	 */
	private int pageNumber;

	/**
	 * Construct a PageAction for a specific page.
	 * @param pageNumber The number of the page that this PageAction handles.
	 */
	public PageAction(String pageNumber) 
	{
		// The page number string builds the resource keys and icon name, e.g. "3" gives
		// "_menuItemSeite3" and "page3.png".
		super("_menuItemSeite" + pageNumber,
			"_menuItemSeite" + pageNumber + "ToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("page" + pageNumber + ".png")));
		// A non-numeric string throws NumberFormatException in the constructor.
		this.pageNumber = Integer.parseInt(pageNumber);
		// Ctrl plus the key for the page number triggers the action.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(PathUtil.toKeyCode(this.pageNumber), InputEvent.CTRL_MASK));
	}
	
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		
		// Stays in the current form; throws if no page is open.
		PageRequest header = new PageRequest(1, Controller.getInstance().getCurrentPage().getForm().getElementNode().getCode(), pageNumber);
		
		Workflow.getInstance().handleRequest(header);
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}
}
