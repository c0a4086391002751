/*
 * Supplies the cloud import components built from one ClientContext, creating each collaborator on
 * first request and reusing it afterwards. The login handler is created first and shared: the
 * attachment handler, the import panel and the login panel all receive the instance returned by
 * getLoginHandler. Both panels also share the one import dialog. Only the import panel is built
 * anew on each call, and no settings panel is provided.
 */
package ch.talterio.jastine.pub.vs.nat.cloud;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.api.AttachmentHandler;
import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.CloudComponents;
import ch.talterio.jastine.pub.vs.nat.attachments.importdialog.ImportDialog;
import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.ImportDialogView;
import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.ImportPanel;
import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.LoginPanel;
import ch.talterio.jfw.panel.ViewPanel;
import ch.talterio.jfw.app.AppContext;


public class CloudComponentProvider implements CloudComponents {

	/**
	 * Passed on to the login handler and the import dialog when they are created.
	 */
	private ClientContext 		config = null;
	
	private AuthSettings 		loginHandler = null;
	private AttachmentHandler  	attachmentHandler = null;
	private ImportDialogView 	dialog = null;
	
	private ViewPanel 			settingsPanel = null;
	private ViewPanel 			loginPanel = null;

	public CloudComponentProvider(ClientContext config) {
		this.config = config;
	}

	@Override
	public AuthSettings getLoginHandler() {
		if (loginHandler == null) {
			loginHandler = new CloudLoginHandler(config);
		}
		return loginHandler;
	}

	@Override
	public AttachmentHandler getAttachmentHandler() {
		if (attachmentHandler == null) {
			// Goes through getLoginHandler rather than the field, so the handler exists even when
			// the attachment handler is requested first; the record from Start supplies the user
			// and existing items the download handler reads.
			attachmentHandler = new CloudDownloadHandler(getLoginHandler(), Start.getInstance().getRecord());
		}
		return attachmentHandler;
	}

	/**
	 * Returns the {@link ImportDialogView}
	 */
	@Override
	public ImportDialogView getDialog() {

		if (dialog == null) {
			dialog = new ImportDialog(config, AppContext.getMainFrame(), Start.getInstance().getRecord());
		}
		return dialog;
	}
	
	@Override
	public ViewPanel getImportPanel() {
		// Not cached, so every call yields a new panel, though it still wraps the shared dialog
		// and login handler.
		return new ImportPanel(getDialog(), getLoginHandler());
	}

	@Override
	public ViewPanel getLoginPanel() {
		if (loginPanel == null) {
			loginPanel = new LoginPanel(getDialog(), getLoginHandler());
		}
		return loginPanel;
	}

	@Override
	public ViewPanel getSettingsPanel() {
		// Callers receive null here, meaning this provider offers no settings panel.
		return null;
	}
	
}
