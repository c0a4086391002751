package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;

import java.io.File;

/**
 * The PDF file of an attachment, as the attachment preview opens it.
 */
public class PdfSource {

	private final File file;

	public PdfSource(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * @return the file to read
	 * @throws JstCauseException when the file is not there (anymore)
	 */
	public File getLocalFile() throws JstCauseException {
		// Checked on each call, since the file may be gone since the source was made. A directory
		// also fails.
		if (file == null || !file.isFile()) {
			throw new JstCauseException("Attachment file not found: " + file);
		}
		return file;
	}
}
