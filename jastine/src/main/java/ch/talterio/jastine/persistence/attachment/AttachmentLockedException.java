package ch.talterio.jastine.persistence.attachment;

import ch.talterio.jastine.attachment.AttachmentException;

/**
 * An attachment's file is locked by another program and cannot be read.
 */
public class AttachmentLockedException extends AttachmentException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by Attachment.openStream when the file exists but cannot be opened.
	 */
	public AttachmentLockedException(String message, Throwable cause) {
		super(message, cause);
	}
}
