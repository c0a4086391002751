package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Menu action (Beilagen): adds an attachment from a file of the local computer, in the add dialog.
 */
public class AddFilesAction extends BaseAction {

	private AddFilesAction() {
		super("_menuItemAddFiles", "_menuItemAddFilesToolTip");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		// Passes no file, so the user chooses it inside the dialog, the same as the attachment
		// panel's add action.
		new AddEditAttachmentDialog(start.getMainFrame(), start.getRecord(), start.getWindow().getWorkArea())
				.showDialogForFile(null);
	}
}
