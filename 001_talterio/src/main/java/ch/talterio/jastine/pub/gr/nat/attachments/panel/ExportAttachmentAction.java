/*
 * Action that opens ExportAttachmentsDialog on the main window for the current form.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.attachments.export.ExportAttachmentsDialog;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * exportiere alle ausgewählten Anhänge in ein ausgewählten Verzeichnis
 *
 */
public class ExportAttachmentAction extends BaseAction
{
	/**
	 * Constructor - create Action
	 */
	private ExportAttachmentAction()
	{
		super(
				"attachments.action.export",
				"attachments.action.export.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("export.png")));
	}

	/**
	 * The current form is passed as the dialog's AttachmentHolder, and a new dialog is created on
	 * each trigger, so its list is read from the form's attachments at that moment.
	 */
	@Override
	protected void performAction(ActionEvent e)
	{
		(new ExportAttachmentsDialog(Start.getInstance().getMainWindow(),
									Start.getInstance().getCurrentForm())).showDialog();
	}
}
