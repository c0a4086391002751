package ch.talterio.jastine.pub.vs.nat.attachments.api;

import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.ImportDialogView;
import ch.talterio.jfw.panel.ViewPanel;

/**
 * The parts a cloud connection offers: its sign-in, its document handler, the import dialog and panels.
 */
public interface CloudComponents {

	/**
	 * ClientContext calls clearSession() on this when it forgets the connection, and getDialog()
	 * for listing and importing.
	 */
	AuthSettings getLoginHandler();

	AttachmentHandler getAttachmentHandler();

	ImportDialogView getDialog();

	ViewPanel getImportPanel();

	ViewPanel getLoginPanel();

	ViewPanel getSettingsPanel();
}
