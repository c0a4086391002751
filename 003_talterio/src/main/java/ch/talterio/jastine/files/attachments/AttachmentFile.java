package ch.talterio.jastine.files.attachments;

import ch.talterio.jastine.files.FileException;

import java.io.File;

/** The file of an attachment, which must be readable. */
public class AttachmentFile {

	private final File file;

	/**
	 * Readability is checked once, here; getFile does not check it again.
	 */
	public AttachmentFile(String path) throws FileException {
		this.file = new File(path);
		if (!file.canRead()) {
			throw new FileException("Datei nicht lesbar: " + path);
		}
	}

	public File getFile() {
		return file;
	}
}
