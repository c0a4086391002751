package ch.talterio.actions;

import ch.talterio.jastine.DocumentBundle;
import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.jastine.pub.gr.nat.Start;

import javax.swing.ImageIcon;

/**
 * Menu action to switch to the PDF overview/print page.
 */
public class PdfPrintAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	private PdfPrintAction()
	{
		super("_menuItemPdfDruckAnzeigen",
			new ImageIcon(ResourceManager.getInstance().getImage("document.png")));
	}
		
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		// Actions are disabled while the overview builds, so no other action can start meanwhile.
		AppContext.getInstance().disableActions();
		try
		{
			// A null bundle is passed; the cast picks the DocumentBundle overload of showOverview.
			Start.getInstance().showManualPdf((DocumentBundle)null);
		}
		finally
		{
			AppContext.getInstance().enableActions();
			PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
		}
	}
}
