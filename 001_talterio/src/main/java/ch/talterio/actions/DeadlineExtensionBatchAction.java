package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.ContactDialog;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.DeadlineExtensionDialog;
import ch.talterio.jfw.gui.BaseDialog;

/**
 * This class starts the contact dialogue for the deadline extension
 */
public class DeadlineExtensionBatchAction extends ch.talterio.jfw.action.MenuAction
{

	private DeadlineExtensionBatchAction()
	{
		super("_menuItemFristerstreckungSammel",
			"_menuItemFristerstreckungToolTipSammel");
	}
		
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// Start contact dialog for deadline extension
		final ContactDialog contactDialog = new ContactDialog(Start.getInstance().getMainFrame());
		int result = contactDialog.showDialog();
		
		// Only a result of 8 from the contact dialog continues to the extension dialog; any other
		// result ends the action without opening it.
		if (result != BaseDialog.FORWARD) {
			return;
		} 
		// Start the deadline extension dialog
		final DeadlineExtensionDialog dialog = new DeadlineExtensionDialog(Start.getInstance().getMainFrame());
		dialog.showDialog();
		
	}
}
