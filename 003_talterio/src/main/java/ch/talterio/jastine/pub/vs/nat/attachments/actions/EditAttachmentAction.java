package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.vs.nat.attachments.AttachmentPanel;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Attachment panel: edits the selected attachment (description, type) in the edit dialog. Enabled by the tree
 * when exactly one attachment is selected.
 */
public class EditAttachmentAction extends BaseAction {

	private EditAttachmentAction() {
		super("attachments.action.edit", "attachments.action.edit");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		AttachmentPanel panel = start.getWindow().getWorkArea();
		// Table rows of the tree, not attachments: the dialog edits the row.
		TableRow[] rows = panel.getSelectedAttachmentNodes();
		// With none or several rows selected nothing happens, even if the action is enabled.
		if (rows.length == 1) {
			new AddEditAttachmentDialog(start.getMainFrame(), start.getRecord(), panel).showDialogForRow(rows[0]);
		}
	}
}
