/*
 * Menu action that shows the info dialog on the main frame and, after that call returns, the
 * license info.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.dialogs.InfoDialog;

public class InfoAction extends ch.talterio.jfw.action.MenuAction 
	{
	public InfoAction() {
		super("_menuItemInfo",
				"_menuItemInfoToolTip");
	}
	
	public void performAction(java.awt.event.ActionEvent e) {
		InfoDialog info = new InfoDialog(Start.getInstance().getMainFrame());
		info.showDialog();
		try
		{
			// Any exception from showing the license info is caught and dropped, so it does not
			// propagate out of the action.
			LicenseMonitor.getInstance().showLicenseInfo();
		}
		catch (Exception ex)
		{
			;
		}
		
	}
}
