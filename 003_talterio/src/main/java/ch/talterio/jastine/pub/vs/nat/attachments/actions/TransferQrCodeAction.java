package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Menu action (Beilagen): adds an attachment sent from a mobile device by VSTax QR code; the add dialog
 * opens and starts its QR retrieval at once.
 */
public class TransferQrCodeAction extends BaseAction {

	private TransferQrCodeAction() {
		super("_menuItemTransferQrCode", "_menuItemTransferQrCodeToolTip");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		// Boolean.TRUE makes the dialog start its QR retrieval right away; with no file given, the
		// attachment comes from that retrieval.
		new AddEditAttachmentDialog(start.getMainFrame(), start.getRecord(), start.getWindow().getWorkArea())
				.showDialogForFileAndBrowse(null, Boolean.TRUE);
	}
}
