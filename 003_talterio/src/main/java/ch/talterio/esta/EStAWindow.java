package ch.talterio.esta;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AttachmentPanel;

/**
 * The e-tax statements (EStA) of the open return. An EStA is kept as an attachment with its unique id; deleting it
 * takes the attachment (file and entry) out of the return.
 */
public class EStAWindow {

	private static EStAWindow instance;

	/**
	 * Created lazily; synchronized so only one instance is made.
	 */
	public static synchronized EStAWindow getInstance() {
		if (instance == null) {
			instance = new EStAWindow();
		}
		return instance;
	}

	/** Deletes the EStA of the unique id from the open return. */
	public void delete(String uniqueId) {
		AppContext record = Start.getInstance().getRecord();
		// The work area is the attachment panel that finds and removes the attachment.
		AttachmentPanel panel = Start.getInstance().getWindow().getWorkArea();
		Attachment attachment = panel.findAttachmentByUniqueId(record, uniqueId);
		// An unknown id changes nothing.
		if (attachment != null) {
			panel.removeAttachment(attachment, record);
		}
	}
}
