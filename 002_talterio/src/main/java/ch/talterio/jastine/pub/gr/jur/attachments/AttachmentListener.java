package ch.talterio.jastine.pub.gr.jur.attachments;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel der Beilagen unter dem Formularbaum: die Beilagen der Steuererklärung, die hinzugefügt,
 * bearbeitet und entfernt werden.
 */
public class AttachmentListener extends JPanel {

	private final JList attachments = new JList();

	public AttachmentListener() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(ch.talterio.jfw.Messages.getInstance().getString("_menuAttachments")));
		add(new JScrollPane(attachments), BorderLayout.CENTER);
	}

	/** Ob die Dateien aller Beilagen vorhanden sind. */
	public boolean areFilesPresent() {
		for (int i = 0; i < attachments.getModel().getSize(); i++) {
			Object attachment = attachments.getModel().getElementAt(i);
			if (attachment instanceof java.io.File && !((java.io.File) attachment).isFile()) {
				return false;
			}
		}
		return true;
	}
}
