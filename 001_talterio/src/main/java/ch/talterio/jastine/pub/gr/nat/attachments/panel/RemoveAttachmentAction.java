/*
 * Action that asks a yes/no question. On the first answer it calls deleteDocuments on the
 * attachment view for the current form, then refreshes the attachment viewer window.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class RemoveAttachmentAction extends BaseAction
{
	
	private RemoveAttachmentAction()
	{
		super(
				"attachments.panel.remove",
				"attachments.panel.remove.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("paperclip_delete.png")));
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		int r = MessageUtil.showOptionDialog(
				JfwApplication.thisApp.getMainFrame(),
				JfwApplication.thisApp.getProgramName(),
				"attachments.addeditdialog.remove",
				null,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,
				Integer.valueOf(1),
				null, null,
				null,
				null);

		// Only answer 0 deletes; any other result leaves the attachments untouched.
		if (r == 0)
		{
			Start.getInstance().getMainWindow().getFormView().deleteDocuments(Start.getInstance().getCurrentForm());
			// The viewer is refreshed after the deletion so that it reflects the removed
			// documents.
			Start.getInstance().getMainWindow().getWindowEntry().refresh();
		}
	}

}
