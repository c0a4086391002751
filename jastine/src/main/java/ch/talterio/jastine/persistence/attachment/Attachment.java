package ch.talterio.jastine.persistence.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.data.DataException;

/**
 * An attachment of a tax return: a PDF file kept with the return.
 */
public class Attachment {

	private final File file;

	public Attachment(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** The file name, e.g. "lohnausweis.pdf". */
	public String getFileName() {
		return file.getName();
	}

	/** The file name too, e.g. "lohnausweis.pdf" (exports write under it, rows hold it). */
	public String getName() {
		return file.getName();
	}

	/** Opens the content of the attachment. */
	public FileInputStream openStream() throws AttachmentException, DataException {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			if (file.exists()) {
				// there but not to be opened: another program holds it
				throw new AttachmentLockedException("attachment locked: " + file, e);
			}
			throw new AttachmentException("attachment not found: " + file, e);
		}
	}

	/**
	 * Unlike openStream, a missing or locked file surfaces as a plain IOException.
	 */
	public InputStream getStream() throws IOException {
		return new FileInputStream(file);
	}

	public InputStream getInputStream() throws IOException {
		return getStream();
	}

	/** Releases the attachment once the return no longer holds it (part 003); it keeps no open resources. */
	public void dispose() {
	}

	/** A temporary copy of the attachment's file (deleted at exit), e.g. to check it without touching the file. */
	public File copyToTempFile() throws ch.talterio.jastine.storage.StorageException {
		try {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// Keeps the extension, e.g. ".pdf" for "lohnausweis.pdf"; with no dot, or only a
			// leading one, the null suffix gives ".tmp".
			File copy = File.createTempFile("attachment_", dot > 0 ? name.substring(dot) : null);
			copy.deleteOnExit();
			Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return copy;
		} catch (IOException e) {
			throw new ch.talterio.jastine.storage.StorageException("attachment not copied: " + file, e);
		}
	}

	/**
	 * Drops the attachment from the return (part 003). This attachment is the user's own file, not a copy kept
	 * with the return, so nothing is removed on disk (false); an attachment kept with the return
	 * (persistence.file.Attachment) deletes its file.
	 */
	public boolean delete() {
		return false;
	}

	/** Two attachments are equal when their files hold the same content. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Attachment)) {
			return false;
		}
		File other = ((Attachment) o).file;
		try {
			// Length is compared first so files of different size skip the byte comparison;
			// mismatch returns -1 only when all bytes are equal.
			return file.length() == other.length() && Files.mismatch(file.toPath(), other.toPath()) == -1;
		} catch (IOException e) {
			// Any read failure counts as unequal.
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Only the length is hashed, which stays consistent with equals: equal content implies
		// equal length.
		return Long.hashCode(file.length());
	}

	@Override
	public String toString() {
		return getName();
	}
}
