package ch.talterio.jastine.attachment.model;

import ch.talterio.jastine.attachment.AttachmentException;

import java.io.File;

/**
 * An attachment (PDF file) of a program 002 tax return: the shared attachment whose file must be
 * a readable file; {@link #discard()} marks it as dropped from the return.
 */
public class Attachment extends ch.talterio.jastine.persistence.attachment.Attachment {

	private boolean discarded;

	public Attachment(File file) throws AttachmentException {
		// check runs before the superclass gets the file, so an attachment never exists for a null
		// path, a directory or an unreadable file.
		super(check(file));
	}

	private static File check(File file) throws AttachmentException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new AttachmentException("attachment not readable: " + file);
		}
		return file;
	}

	/** The attachment's file; a file that is gone or not readable any more throws. */
	public File getCheckedFile() throws AttachmentException {
		// The file is checked again on every call, because it may have been removed or made
		// unreadable since the attachment was made.
		return check(getFile());
	}

	/** Opens the content of the attachment; any failure is an AttachmentException. */
	@Override
	public java.io.FileInputStream openStream() throws AttachmentException {
		try {
			return super.openStream();
		} catch (AttachmentException e) {
			// An AttachmentException passes unchanged so it is not wrapped twice. Every other
			// failure becomes one, with its cause kept.
			throw e;
		} catch (Exception e) {
			throw new AttachmentException("attachment not readable: " + getFile(), e);
		}
	}

	/** Drops the attachment from its return (the file itself stays). */
	public void discard() {
		// This is only a flag; the file on disk is left as it is.
		discarded = true;
	}

	public boolean isDiscarded() {
		return discarded;
	}
}
