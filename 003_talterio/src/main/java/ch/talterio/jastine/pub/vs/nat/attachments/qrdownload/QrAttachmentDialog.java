package ch.talterio.jastine.pub.vs.nat.attachments.qrdownload;

import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServiceException;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Shows the QR code of a transfer ({@link QrAttachmentClient}) and waits for the document: every two seconds
 * it asks the server; when the document has arrived the dialog closes with OK and
 * {@link #getAttachmentFile()} holds it. Cancel stops waiting.
 */
public class QrAttachmentDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	static final Logger log = Logger.getLogger("QrAttachmentDialog");

	private final QrAttachmentClient client;
	private final JLabel status = new JLabel(text("attachments.vstaxqr.waiting"), SwingConstants.CENTER);
	private final Timer poll;
	private File attachmentFile;

	public QrAttachmentDialog(Dialog owner, QrAttachmentClient client) throws ServiceException {
		super(owner, "attachments.vstaxqr.title", true);
		this.client = client;
		// The QR code is fetched here, so a failure throws from the constructor before the dialog
		// can be shown.
		getContentPanel().add(new JLabel(new ImageIcon(client.getQrImage())), BorderLayout.CENTER);
		getContentPanel().add(status, BorderLayout.SOUTH);
		setButtons(CANCEL);
		// A Swing Timer, so fetch and its download call run on the event thread every 2000 ms.
		poll = new Timer(2000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fetch();
			}
		});
	}

	private void fetch() {
		try {
			File file = client.download();
			if (file != null) {
				attachmentFile = file;
				// Stopped before closing, so no further tick fetches again.
				poll.stop();
				setReturnValue(OK);
				close();
			}
		} catch (ServiceException e) {
			log.error("QR-Dokument nicht geholt", e);
			// A failed fetch ends the polling; the dialog stays open, showing the error text,
			// until it is cancelled.
			poll.stop();
			status.setText(text("attachments.vstaxqr.error.unknown"));
		}
	}

	@Override
	public int showDialog() {
		// Polling runs only while the dialog is shown; the dialog is modal, so super.showDialog
		// returns only once it is closed.
		poll.start();
		int result = super.showDialog();
		poll.stop();
		return result;
	}

	/** The document received, or null. */
	public File getAttachmentFile() {
		return attachmentFile;
	}
}
