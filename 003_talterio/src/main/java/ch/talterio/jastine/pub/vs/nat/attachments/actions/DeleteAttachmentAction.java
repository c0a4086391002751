package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Attachment panel (also the Delete key in the tree): removes the selected attachments from the open return
 * (EStA files through the EStA window, after a confirmation).
 */
public class DeleteAttachmentAction extends BaseAction {

	private DeleteAttachmentAction() {
		super("attachments.action.delete", "attachments.action.delete");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		// The work area reads the selection itself; this action only passes the open record.
		start.getWindow().getWorkArea().deleteSelected(start.getRecord());
	}
}
