/*
 * Menu action that works only when the license monitor reports a license. It shows the contact
 * dialog on the main frame and then the deadline extension dialog. Without a license it shows the
 * license-required dialog instead.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.dialogs.LicenseRequiredDialog;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.ContactDialog;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.DeadlineExtensionDialog;
import ch.talterio.jfw.ResourceManager;

import javax.swing.ImageIcon;

/**
 * This class starts the contact dialogue for the deadline extension
 */
public class AutoDeadlineExtensionAction extends ch.talterio.jfw.action.MenuAction
{

	private AutoDeadlineExtensionAction()
	{
		super("_menuItemFristerstreckungAuto",
			"_menuItemFristerstreckungAutoToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("environment_information.png")));
	}
		
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// check the license
		if (LicenseMonitor.getInstance().isLicensed()){
			// Start contact dialog for deadline extension
			final ContactDialog contactDialog = new ContactDialog(Start.getInstance().getMainFrame());
			int result = contactDialog.showDialog();
			
			// Only a contact dialog result of 8 leads on to the extension dialog; any other result
			// ends the action without opening it.
			if (result != 8) {
				return;
			} 
			// Start the deadline extension dialog
			final DeadlineExtensionDialog dialog = new DeadlineExtensionDialog(Start.getInstance().getMainFrame());
			dialog.showDialog();
		} else {
			final LicenseRequiredDialog dialog = new LicenseRequiredDialog(Start.getInstance().getMainFrame());
			dialog.showDialog();
		}
		
	}
}
