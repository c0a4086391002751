package ch.talterio.docs.attachments;

import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.MessageBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks the attachments of the open tax return before they are transmitted: an attachment whose
 * file no longer exists is missing.
 */
public class AttachmentChecker {

	private static final AttachmentChecker INSTANCE = new AttachmentChecker();

	private AttachmentChecker() {
	}

	public static AttachmentChecker getInstance() {
		return INSTANCE;
	}

	/** The attachments of the open tax return whose files are missing. */
	private List getMissingAttachments() {
		List missing = new ArrayList();
		// Without an open return nothing counts as missing.
		if (Start.getInstance().getRecord() != null) {
			for (Iterator i = Start.getInstance().getRecord().getAttachments().iterator(); i.hasNext();) {
				Attachment a = (Attachment) i.next();
				// A null file, a deleted file or a directory all count as missing.
				if (a.getFile() == null || !a.getFile().isFile()) {
					missing.add(a);
				}
			}
		}
		return missing;
	}

	/**
	 * Whether attachment files are missing; with {@code showNames} the names of the missing ones are
	 * shown to the user.
	 */
	public boolean hasMissingAttachments(boolean showNames) {
		List missing = getMissingAttachments();
		// The message appears only when it is asked for and something is missing.
		if (showNames && !missing.isEmpty()) {
			StringBuilder names = new StringBuilder();
			for (Iterator i = missing.iterator(); i.hasNext();) {
				// One name per line; the last name also ends with a newline.
				names.append(((Attachment) i.next()).getFileName()).append('\n');
			}
			MessageBox.showError(Start.getInstance().getWindow(), "upload.dialog.title", "upload.error.attachmentsMissingNames",
					new Object[] { names.toString() });
		}
		// The answer does not depend on showNames.
		return !missing.isEmpty();
	}
}
