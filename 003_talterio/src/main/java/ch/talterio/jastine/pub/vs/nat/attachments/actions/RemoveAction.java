package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AttachmentPanel;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Attachment panel: takes the selected entries out of the return (entry and file), without the EStA handling
 * of {@link DeleteAttachmentAction}.
 */
public class RemoveAction extends BaseAction {

	private RemoveAction() {
		super("attachments.action.remove", "attachments.action.remove");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		AttachmentPanel panel = start.getWindow().getWorkArea();
		// Fetched once, before the loop, for all selected rows.
		Attachment[] files = panel.getAttachmentsOf(start.getRecord());
		for (TableRow row : panel.getSelectedAttachmentNodes()) {
			// the entry's file: the attachment of the same file name (as the panel links them)
			String name = row.getString("ZZZ_ColCDateiname");
			Attachment file = null;
			// Names compare ignoring case; with several matches the last one wins, and with none
			// file stays null.
			for (Attachment a : files) {
				if (a.getFileName().equalsIgnoreCase(name)) {
					file = a;
				}
			}
			panel.removeAttachment(file, row, start.getRecord());
		}
	}
}
