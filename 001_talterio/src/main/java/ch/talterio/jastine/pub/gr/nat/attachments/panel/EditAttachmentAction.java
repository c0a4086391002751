/*
 * Action that edits the selected attachment of the main window's attachment view. When the first
 * selected document has a path known to the view, it shows only an info message; otherwise it
 * opens AddEditAttachmentDialog in edit mode for the first selected item.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.gr.nat.attachments.AttachmentsPanel;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class EditAttachmentAction extends BaseAction
{
	
	private EditAttachmentAction()
	{
		super(
				"attachments.panel.edit",
				"attachments.panel.edit.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("paperclip_edit.png")));
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		AttachmentsPanel attachments = Start.getInstance().getMainWindow().getFormView();

			String path = null;

			// Only the first selected document is checked; with no selection, path stays null.
			Attachment[] selDocs = attachments.getSelectedDocuments();
			if (selDocs.length > 0)
			{
				path = attachments.lookupPath(selDocs[0].getName());
			}

			// A found path blocks editing: the info message is shown and no dialog is opened.
			if (path != null)
			{
				MessageUtil.showInfoMessage(
								JfwApplication.thisApp.getMainFrame(),
								JfwApplication.thisApp.getProgramName(),
								"_EStA.dialog.editEStA");
			}
			else
			{
				Item[] selItems = attachments.getSelectedItems();
				// With no selected item nothing happens; with several, only the first is edited.
				if (selItems.length > 0)
				{
					new AddEditAttachmentDialog(Start.getInstance().getMainWindow(),
										Start.getInstance().getCurrentForm(), attachments)
						.showEdit(selItems[0]);
				}
			}

	}

}
