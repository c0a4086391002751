package ch.talterio.jastine.common.viewer;

import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jfw.data.date.DateValue;

/**
 * An attachment as a viewer shows it: the file with its short description, type, link (comment) and date.
 */
public class AttachmentEntry {

	private final Attachment attachment;
	private final String comment;
	private final String type;
	private final String link;
	private final DateValue date;

	/**
	 * Values are stored as given, null included, and stay fixed.
	 */
	public AttachmentEntry(Attachment attachment, String comment, String type, String link, DateValue date) {
		this.attachment = attachment;
		this.comment = comment;
		this.type = type;
		this.link = link;
		this.date = date;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public String getComment() {
		return comment;
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public DateValue getDate() {
		return date;
	}
}
