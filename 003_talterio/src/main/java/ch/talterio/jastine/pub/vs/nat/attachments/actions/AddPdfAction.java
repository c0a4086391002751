package ch.talterio.jastine.pub.vs.nat.attachments.actions;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Menu action (Beilagen): adds a PDF document as an attachment: the PDF is chosen first, then the add
 * dialog (which offers the splitting of large PDFs) takes it.
 */
public class AddPdfAction extends BaseAction {

	private AddPdfAction() {
		super("_menuItemAddPdf", "_menuItemAddPdfToolTip");
	}

	protected void performAction(ActionEvent e) {
		Start start = Start.getInstance();
		JFileChooser chooser = new JFileChooser();
		// Only preselects PDF files; the chooser's accept-all filter stays available.
		chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
		// Cancel or closing the chooser ends here without opening the add dialog.
		if (chooser.showOpenDialog(start.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		new AddEditAttachmentDialog(start.getMainFrame(), start.getRecord(), start.getWindow().getWorkArea())
				.showDialogForFile(chooser.getSelectedFile());
	}
}
