package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Attachment panel: adds an attachment to the open return (the add dialog, empty). Enabled by the tree once a
 * return is shown.
 */
public class AddAttachmentAction extends BaseAction {

	private AddAttachmentAction() {
		super("attachments.action.add", "attachments.action.add");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		// A null file opens the add dialog empty, for the user to pick the file there; record and
		// work area are taken when the action runs.
		new AddEditAttachmentDialog(start.getMainFrame(), start.getRecord(), start.getWindow().getWorkArea())
				.showDialogForFile(null);
	}
}
