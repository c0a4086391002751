/*
 * Opens the upload dialog once attachments are complete and the pages count as saved. Actions are
 * disabled on entry and re-enabled on each of the three exits. An action command of REDIRECTED
 * skips the save and declaration checks and treats the pages as saved. Otherwise the user is asked
 * via confirmSavePrint, then pending saves are resolved, the pages validated and the declaration
 * checked.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.upload.TaxUploader;
import ch.talterio.jastine.pub.gr.nat.upload.UploadDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;

import javax.swing.ImageIcon;

/**
 * Menu action to upload
 */
public class UploadAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	private UploadAction()
	{
		super("_menuItemUpload",
			"_menuItemUploadToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("upload.png")));
	}

	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// Every return path must re-enable actions.
		AppContext.getInstance().disableActions();

		boolean pagesSaved = false;

		// validate attachments
		if (!Start.getInstance().getMainFrame().getFormView().hasAllFiles())
		{
      MessageUtil.showOwnedMessage(JfwApplication.thisApp.getMainWindow(), JfwApplication.thisApp.getResources(),
        "attachments.missingFilesBeforeUploadMsg");
			AppContext.getInstance().enableActions();
			return;
		}

		boolean fromMainUploadToolbarButton = "REDIRECTED".equals(e.getActionCommand());

		// If confirmSavePrint returns false, pagesSaved stays false and no dialog opens; the
		// declaration check in the else branch is skipped too.
		if (fromMainUploadToolbarButton || !Workflow.getInstance().confirmSavePrint())
		{
			if (fromMainUploadToolbarButton)
			{
				pagesSaved = true;
			}
		}
		else
		{
			if (Workflow.getInstance().resolvePendingSave())
			{
				// pagesSaved becomes true only if both the save and the validation succeed.
				pagesSaved = Start.getInstance().validate(true);
			}
			// check if sterk is set properly
			if (!TaxUploader.isDeclarationValid(Start.getInstance().getCurrentForm()))
			{
        MessageUtil.showMessage(JfwApplication.thisApp.getResources(),
          "upload.invalidSterkArt");
				AppContext.getInstance().enableActions();
				return;
			}
		}

		if (pagesSaved)
		{
			UploadDialog dialog =
				new UploadDialog((java.awt.Frame)JfwApplication.thisApp.getMainWindow());
			dialog.showDialog();
		}
		AppContext.getInstance().enableActions();
	}
}
