/*
 * Collects an attachment's type, description and file, then hands the work to an
 * AddAttachmentDialog and the AttachmentsPanel. The showNew methods add a file from disk or from a
 * QR capture, while showEdit sets the edited item and locks the file. onOk reads that item to
 * choose its path: panel.updateEntry for an edit, or adder.addFiles for a new file. The split
 * button passes the edited attachment to adder.addFromFile and closes the dialog when that
 * succeeds.
 */
package ch.talterio.jastine.pub.gr.nat.attachments;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.pub.gr.nat.attachments.capture.QrDocumentCapture;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.ui.AppFrame;

/**
 * The add and edit dialog of an attachment: its type (BeilageTypen), its description and its file,
 * a PDF or image chosen on disk or a document captured with a mobile device through the QR
 * document server. OK hands the file to {@link AddAttachmentDialog} (conversion, duplicates, the
 * offer to split a document of several pages); editing changes the description and type of a
 * listed attachment, or splits its document.
 */
public class AddEditAttachmentDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.attachments.AddEditAttachmentDialog");

	private final AttachmentHolder holder;
	private final AttachmentsPanel panel;
	/**
	 * Built once per dialog with the same holder and panel; it supplies the type list and does all
	 * adding and splitting.
	 */
	private final AddAttachmentDialog adder;

	private final JComboBox<AttachmentType> typeCombo = new JComboBox<AttachmentType>();
	private final JTextField descriptionField = new JTextField(30);
	private final JTextField fileField = new JTextField(30);
	private final JfwButton browseButton = new JfwButton("attachments.addeditdialog.browse");
	private final JfwButton qrButton = new JfwButton("attachments.addeditdialog.addFromQR");
	private final JfwButton splitButton = new JfwButton("attachments.splitter.title");

	/** The row edited; null while adding. */
	private Item item;

	public AddEditAttachmentDialog(Window owner, AttachmentHolder holder, AttachmentsPanel panel) {
		super(owner, "attachments.addeditdialog.title", true);
		this.holder = holder;
		this.panel = panel;
		this.adder = new AddAttachmentDialog(holder, panel);
		// Every entry from getFileTypes is cast to AttachmentType, so the list must hold only
		// those.
		for (Object type : adder.getFileTypes()) {
			typeCombo.addItem((AttachmentType) type);
		}
		// Preselects the type whose key is AttachmentsPanel.DEFAULT_TYPE (6); showEdit replaces
		// this with the row's own type.
		typeCombo.setSelectedItem(adder.getFileTypes().getFromKey(AttachmentsPanel.DEFAULT_TYPE));
		browseButton.addActionListener(e -> browse());
		qrButton.addActionListener(e -> captureByQr());
		splitButton.addActionListener(e -> split());

		JPanel form = new JPanel(new GridBagLayout());
		row(form, 0, "attachments.addeditdialog.assign", typeCombo, null);
		row(form, 1, "attachments.addeditdialog.description", descriptionField, null);
		row(form, 2, "attachments.addeditdialog.file", fileField, browseButton);
		JPanel sources = new JPanel();
		sources.add(qrButton);
		sources.add(splitButton);
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(form, BorderLayout.CENTER);
		getContentPanel().add(sources, BorderLayout.SOUTH);
		// onOk decides whether the dialog closes: returning false keeps it open so the user can
		// correct the input.
		setButtons(OK | CANCEL);
	}

	/** Adds a file the user chooses (for the row of the item, if any). */
	public void showNew(Item item) {
		showNewAndClick(item, false);
	}

	/** With capture, the document is taken over from the QR document server at once; else as {@link #showNew(Item)}. */
	public void showNewAndClick(Item item, boolean capture) {
		// Splitting needs an edited item's attachment, so the button is hidden while adding.
		splitButton.setVisible(false);
		if (capture) {
			// The click is queued because showDialog blocks on a modal dialog. The queued click
			// then runs once the dialog's event loop is up, opening the QR dialog on top of it.
			SwingUtilities.invokeLater(qrButton::doClick);
		}
		showDialog();
	}

	/** Edits the description and type of the item's attachment; its document can be split. */
	public void showEdit(Item item) {
		// A non-null item makes onOk take the edit path instead of adding a file.
		this.item = item;
		setTitleKey("attachments.addeditdialog.titleedit");
		descriptionField.setText(panel.getDescription(item));
		typeCombo.setSelectedItem(adder.getFileTypes().getFromKey(panel.getTypeKey(item)));
		Attachment attachment = panel.getAttachment(item);
		// The panel returns null when no listed entry has this row, and the field is then left
		// empty.
		fileField.setText(attachment == null ? "" : attachment.getFile().getPath());
		// In edit mode only the description and type can change, so every way of choosing a new
		// file is disabled or hidden.
		fileField.setEditable(false);
		browseButton.setVisible(false);
		qrButton.setVisible(false);
		showDialog();
	}

	@Override
	public boolean onOk() {
		// Both modes require a description, and the trimmed text is what gets stored.
		if (descriptionField.getText().trim().isEmpty()) {
			MessageUtil.showMessage(this, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.nodescr");
			return false;
		}
		AttachmentType type = (AttachmentType) typeCombo.getSelectedItem();
		if (item != null) {
			// The edit path skips the file checks; updateEntry moves the row to another type's
			// table when the key differs.
			panel.updateEntry(item, descriptionField.getText().trim(), type);
			return super.onOk();
		}
		File file = new File(fileField.getText().trim());
		// A blank path or a path that is not an existing regular file gives the same message.
		if (fileField.getText().trim().isEmpty() || !file.isFile()) {
			MessageUtil.showMessage(this, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.nofile");
			return false;
		}
		if (!AddAttachmentDialog.isAllowedExtension(file.getName())) {
			MessageUtil.showMessage(this, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileformat");
			return false;
		}
		// The type code must parse as an int. Because of the short-circuit, super.onOk runs only
		// when addFiles returns true, so a failed add keeps the dialog open.
		return adder.addFiles(file.getPath(), file.getName(), Integer.parseInt(type.getCode()), descriptionField.getText().trim(), false,
				(AppFrame) JfwApplication.thisApp.getMainFrame()) && super.onOk();
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser();
		// The filter only narrows what the chooser shows, and onOk checks the extension again with
		// isAllowedExtension.
		chooser.setFileFilter(new FileNameExtensionFilter("PDF, BMP, JPG, PNG, TIF", "pdf", "bmp", "jpg", "jpeg", "png", "tif"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			fileField.setText(chooser.getSelectedFile().getPath());
		}
	}

	/** Shows the QR code a mobile device scans; OK takes over the document the device sent. */
	private void captureByQr() {
		// Each click opens a new session, and the finally block releases it on every exit,
		// including the early return when no QR image is returned.
		final QrDocumentCapture session = new QrDocumentCapture();
		try {
			BufferedImage qr = session.fetchQrImage();
			if (qr == null) {
				MessageUtil.showMessage(this, getTitle(), "attachments.addeditdialog.fileadderror");
				return;
			}
			// A one-element array lets the anonymous dialog's onOk pass the downloaded file out to
			// this method.
			final File[] received = new File[1];
			BaseDialog qrDialog = new BaseDialog(this, "attachments.addeditdialog.addFromQR", true) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean onOk() {
					try {
						// If the download fails, returning false keeps the QR dialog open, so the
						// user can send the document from the device and press OK again.
						received[0] = session.downloadDocument();
						return super.onOk();
					} catch (Exception e) {
						LOG.error("QR document not taken over", e);
						MessageUtil.showMessage(this, getTitle(), "attachments.addeditdialog.qrnodocument");
						return false;
					}
				}
			};
			qrDialog.getContentPanel().setLayout(new BorderLayout());
			qrDialog.getContentPanel().add(new TextLabel("attachments.addeditdialog.qrcode"), BorderLayout.NORTH);
			qrDialog.getContentPanel().add(new JLabel(new ImageIcon(qr), SwingConstants.CENTER), BorderLayout.CENTER);
			qrDialog.setButtons(OK | CANCEL);
			// The file field changes only when the user confirmed and a file actually arrived.
			if (qrDialog.showDialog() == OK && received[0] != null) {
				fileField.setText(received[0].getPath());
			}
		} finally {
			session.release();
		}
	}

	/** Splits the document of the edited attachment into attachments of its pages (the splitter dialog). */
	private void split() {
		Attachment attachment = panel.getAttachment(item);
		AttachmentType type = (AttachmentType) typeCombo.getSelectedItem();
		// Uses the current combo selection and description text, so unsaved edits in the form
		// apply to the split pages.
		if (adder.addFromFile(attachment, item, null, Integer.parseInt(type.getCode()), descriptionField.getText().trim(), false,
				JfwApplication.thisApp.getMainFrame())) {
			// Closes through onCancel so this dialog's onOk, and with it updateEntry, never runs
			// after a split; a failed split leaves the dialog open.
			super.onCancel();
		}
	}

	/**
	 * Lays out one form row: the label sits in column 0 at its natural size, and the field in
	 * column 1 takes all extra width (weightx 1). The optional button goes in column 2, and every
	 * cell has 4-pixel insets.
	 */
	private static void row(JPanel form, int y, String label, JComponent field, JComponent button) {
		Insets insets = new Insets(4, 4, 4, 4);
		form.add(new TextLabel(label), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		form.add(field, new GridBagConstraints(1, y, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		if (button != null) {
			form.add(button, new GridBagConstraints(2, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		}
	}
}
