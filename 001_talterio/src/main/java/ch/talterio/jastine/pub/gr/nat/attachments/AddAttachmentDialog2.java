package ch.talterio.jastine.pub.gr.nat.attachments;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.pub.gr.nat.attachments.capture.QrDocumentCapture;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.TextLabel;

/**
 * Adds an attachment to the open return: a PDF file chosen on disk, or a document captured with a
 * mobile device through the QR document server (the dialog shows the QR code; OK fetches the
 * document). The attachment is kept with the return and listed in the attachments panel.
 */
public class AddAttachmentDialog2 extends BaseDialog {

	private static final long serialVersionUID = 1L;

	static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.attachments.AddAttachmentDialog2");

	private final AttachmentHolder holder;
	private final AttachmentsPanel panel;

	public AddAttachmentDialog2(Window owner, AttachmentHolder holder, AttachmentsPanel panel) {
		super(owner, "attachments.addeditdialog.title", true);
		this.holder = holder;
		this.panel = panel;
	}

	/** Adds a PDF file the user chooses (for the row of the item, if any). */
	public void showNew(Item item) {
		File file = chooseFile();
		if (file != null) {
			add(file, item);
		}
	}

	/** With capture, the document is taken over from the QR document server; else as {@link #showNew(Item)}. */
	public void showNewAndClick(Item item, boolean capture) {
		if (!capture) {
			showNew(item);
			return;
		}
		QrDocumentCapture session = new QrDocumentCapture();
		try {
			BufferedImage qr = session.fetchQrImage();
			if (qr == null) {
				MessageUtil.showMessage(getOwner(), getTitle(), "attachments.addeditdialog.fileadderror");
				return;
			}
			getContentPanel().add(new TextLabel("attachments.addeditdialog.qrcode"), BorderLayout.NORTH);
			getContentPanel().add(new JLabel(new ImageIcon(qr), SwingConstants.CENTER), BorderLayout.CENTER);
			setButtons(OK | CANCEL);
			pack();
			setLocationRelativeTo(getOwner());
			if (showDialog() == OK) {
				add(session.downloadDocument(), item);
			}
		} catch (Exception e) {
			LOG.error("QR document not taken over", e);
			MessageUtil.showMessage(getOwner(), getTitle(), "attachments.addeditdialog.fileadderror");
		} finally {
			session.release();
		}
	}

	/** Replaces the document of the item by a PDF file the user chooses. */
	public void showEdit(Item item) {
		File file = chooseFile();
		if (file != null) {
			Attachment attachment = new Attachment(file);
			holder.getAttachments().add(attachment);
			panel.replaceDocument(attachment, item, holder);
		}
	}

	private void add(File file, Item item) {
		Attachment attachment = new Attachment(file);
		holder.getAttachments().add(attachment);
		panel.addEntry(attachment, null, holder.getAttachments().size() - 1, attachment.getName(), null, item != null);
	}

	private File chooseFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
		return chooser.showOpenDialog(getOwner()) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
