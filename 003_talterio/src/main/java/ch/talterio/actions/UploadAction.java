package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.steps.UploadDialog;
import ch.talterio.jastine.pub.vs.nat.steps.Uploader;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.app.AppContext;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class UploadAction extends BaseAction {
	/** Noargument constructor. */
	private UploadAction() {
		super("_menuItemUpload", "_menuItemUploadToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("upload.png")));
	}


	@Override
	protected void performAction(ActionEvent e) {
		
		// Every return after this point must clear busy, including the early return for a missing
		// article.
		Application.getInstance().setBusy();
		boolean showDialog = false;

		//check if all files were loaded before upload
		if (!Start.getInstance().getMainFrame().getAttachments().hasSelection()) {
			MessageDialogs.showMessage(AppContext.getMainWindow(), AppContext.getTitle(),
					"attachments.missingFilesBeforeUploadMsg");
			Application.getInstance().clearBusy();
			return;
		}

		// check if event was redirected
		final boolean redirected = "REDIRECTED".equals(e.getActionCommand());

		if (!redirected && ProfileSettings.getInstance().isUploadAllowed()) {

			// With no article to upload the action disables itself, clears the busy flag and
			// returns.
			if (!Uploader.hasMdtArticle(Start.getInstance().getRecord())) {
				// NOT SHOW DIALOG, nothing to upload
				setEnabled(false);
				Application.getInstance().clearBusy();
				return;
			}

			if (ProfileSettings.getInstance().isSaved()) {
				if (Start.getInstance().checkBeforePrint(true)) {
					// SHOW DIALOG
					showDialog = true;
				}
			}
		} else if (redirected) {
			// SHOW DIALOG
			showDialog = true;
		}

		// No second dialog opens while an upload is running.
		if (showDialog && !Uploader.isUploadInProgress()) {
			new UploadDialog((Frame) AppContext.getMainWindow()).showDialog();
		}

		Application.getInstance().clearBusy();
	}

}
