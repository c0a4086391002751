/*
 * Opens AddEditAttachmentDialog for the current form like AddAttachmentAction, but through
 * showNewAndClick with true instead of showNew. It uses its own label, tooltip and capture icon.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddQrAttachmentAction extends BaseAction
{
	
	public AddQrAttachmentAction()
	{
		super(
				"attachments.panel.addQR",
				"attachments.panel.addQR.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("grdoccapturesmall.png")));
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		// A new dialog is built on each trigger, wired to the main window, the current form and
		// the form's attachment view.
		new AddEditAttachmentDialog(Start.getInstance().getMainWindow(),
							Start.getInstance().getCurrentForm(),
							Start.getInstance().getMainWindow().getFormView())
			.showNewAndClick(null, true);
	}

}
