package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.Browser;

import java.awt.event.ActionEvent;

/**
 * Attachment panel (also a double click in the tree): opens the selected attachment's file in the system's
 * viewer. Enabled by the tree when exactly one attachment is selected.
 */
public class OpenAttachmentAction extends BaseAction {

	private OpenAttachmentAction() {
		super("attachments.action.open", "attachments.action.open");
	}

	protected void performAction(ActionEvent e) {
		// Read from the work area's selection at the time of the action.
		Attachment[] selected = Start.getInstance().getWindow().getWorkArea().getSelectedAttachments();
		// A null or empty selection does nothing; with several selected only the first is opened.
		if (selected != null && selected.length > 0) {
			Browser.openFile(selected[0].getFile(), true);
		}
	}
}
