package ch.talterio.jastine.persistence.file;

import java.io.File;

/** An attachment file kept with a tax file (persistence.file's name); {@link #delete()} removes it. */
public class Attachment extends ch.talterio.jastine.persistence.attachment.Attachment {

	public Attachment(File file) {
		super(file);
	}

	/** Deletes the attachment's file. */
	public boolean delete() {
		// False with no file, or when the file could not be deleted.
		return getFile() != null && getFile().delete();
	}
}
