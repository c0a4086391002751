/*
 * Opens the upload dialog after a series of guards, all inside one AppContext operation that every
 * return path ends. Files must be present on the form panel. A normal call then requires the
 * workflow to allow uploads, a successful saveAndReturn, close confirmation and an eligible
 * current document. A call whose action command is REDIRECTED skips those checks and shows the
 * dialog directly.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.datacontainer.TaxUploader;
import ch.talterio.jastine.pub.gr.jur.datacontainer.UploadDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.ResourceLoader;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Diese Klasse stellt die Funkionalitaet des Menueeintrages
 * "Upload" bereit.
 */
public class UploadAction extends ch.talterio.jfw.action.BaseAction {

	/**
	 * Default-Konstruktor.
	 */
	private UploadAction() {
		super("_menuItemUpload","_menuItemUploadToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("upload.png")));
	}

	/**
	 * Zeigt den Uploaddialog an.
	 */
	protected void execute(ActionEvent pEv) {
		AppContext.getInstance().beginOperation();
		
		//Ueberpruefen ob Anlagen vorhanden sind
		final boolean lIncompleteAttachments = Start.getInstance().getMainFrame().getFormPanel().areFilesPresent();
		// When areFilesPresent returns false, a message is shown and the action stops without
		// opening the dialog.
		if (!lIncompleteAttachments) {
			MessageBox.show(JfwApplication.thisApp.getMainWindow()
					,JfwApplication.thisApp.getTitle()
					,"attachments.missingFilesBeforeUploadMsg");
			AppContext.getInstance().endOperation();
			return;
		}
		boolean lShowUploadDialog = false;
		// Reads the action command, so pEv must not be null by this point.
		final boolean lRedirected = "REDIRECTED".equals(pEv.getActionCommand());
		//Darf nur bei zulaessigen Formularen gestartet werden
		if (!lRedirected && Workflow.getInstance().isUploadEnabled()) {
			// confirmCanClose runs only if saveAndReturn succeeded. Both run before the
			// eligibility check, so an ineligible document still goes through saving and
			// confirmation before the message appears.
			lShowUploadDialog = Workflow.getInstance().saveAndReturn()
					&& Start.getInstance().confirmCanClose(true);
			//Invalider Steuerkanal
			if (!TaxUploader.isEligible(Start.getInstance().getCurrentDocument())) {
				MessageBox.show(JfwApplication.thisApp.getTitle(),"upload.invalidSterkArt");
				// End the operation begun above before returning.
				AppContext.getInstance().endOperation();
				return;
			}
		} else if (lRedirected){
			//Weiterleitung bei der Steuererklaerung
			lShowUploadDialog = true;
		}
		// Stays false for a normal call when uploads are not enabled, so in that case only the
		// operation is ended.
		if (lShowUploadDialog) {
			final UploadDialog lDlg = new UploadDialog((Frame)JfwApplication.thisApp.getMainWindow());
			lDlg.showDialog();
		}
		AppContext.getInstance().endOperation();
	}
}
