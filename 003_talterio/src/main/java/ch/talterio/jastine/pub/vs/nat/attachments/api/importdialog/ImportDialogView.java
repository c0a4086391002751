package ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog;

import java.awt.Component;

import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jfw.gui.BaseDialog;

/**
 * The dialog in which the documents of an attachment source are shown for import.
 */
public interface ImportDialogView {

	/**
	 * Replaces the whole list, while addItem appends a single document to it.
	 */
	void setItems(ImportDocument[] items);

	void addItem(ImportDocument item);

	void setBusyMessage(String description);

	void showBusy();

	void hideBusy();

	/** The component message boxes of the import are shown over. */
	Component getParentComponent();

	/** Shows the dialog (modal) and returns the flag of the button that closed it. */
	int showDialog();

	/** The dialog that asks for the sign-in to the source. */
	BaseDialog getLoginDialog();
}
