/*
 * Action with its label, tooltip and paperclip icon taken from resources; performing it opens
 * AddEditAttachmentDialog on the main window for the current form and its attachment view, so that
 * a new attachment can be added.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddAttachmentAction extends BaseAction
{
	
	private AddAttachmentAction()
	{
		super(
				"attachments.panel.add",
				"attachments.panel.add.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("paperclip_add.png")));
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		// A fresh dialog is created each time the action fires, and showNew is passed null.
		new AddEditAttachmentDialog(Start.getInstance().getMainWindow(),
							Start.getInstance().getCurrentForm(),
							Start.getInstance().getMainWindow().getFormView())
			.showNew(null);

	}

}
