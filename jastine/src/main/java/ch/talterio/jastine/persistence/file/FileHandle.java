package ch.talterio.jastine.persistence.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jfw.security.CipherKey;

/**
 * A document together with its tax file: the file (none while new), the password key that opens
 * it, and the lock held on it while it is open.
 */
public class FileHandle {

	private File file;
	private boolean fileNew;
	private AutosaveListener document;
	private CipherKey passwordKey;
	/**
	 * Set once the file was read or written; getCachedPassword returns the key only while this is
	 * non-null.
	 */
	private CipherKey cipher;
	private boolean reopened;
	private long lastSaved;
	private RandomAccessFile lockedFile;
	private FileLock lock;

	/** A handle of a new, never saved document. */
	public FileHandle() {
		this.fileNew = true;
	}

	/** A handle of an existing file. */
	public FileHandle(File file) {
		this(file, false);
	}

	public FileHandle(File file, boolean fileNew) {
		this.file = file;
		this.fileNew = fileNew;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		// A change of file, or clearing it, releases the lock on the old file first; setting the
		// same file keeps the lock.
		if (file == null || !file.equals(this.file)) {
			close();
		}
		this.file = file;
	}

	public boolean isNew() {
		return fileNew;
	}

	public void setNew(boolean fileNew) {
		this.fileNew = fileNew;
	}

	public AutosaveListener getDocument() {
		return document;
	}

	public void setDocument(AutosaveListener document) {
		this.document = document;
	}

	public AutosaveListener getModel() {
		return document;
	}

	/** The document changed since it was loaded or saved. */
	public boolean isModified() {
		return document != null && document.hasChanged();
	}

	public long getLastSaved() {
		return lastSaved;
	}

	public void setLastSaved(long lastSaved) {
		this.lastSaved = lastSaved;
	}

	/** The file was opened from disk and not saved since. */
	public boolean isReopened() {
		return reopened;
	}

	void setReopened(boolean reopened) {
		this.reopened = reopened;
	}

	public boolean isReadOnly() {
		// A file that does not exist yet is not read only, so a new save target passes.
		return file != null && file.exists() && !file.canWrite();
	}

	// ------------------------------------------------------------------ password

	/** The key entered for a password-protected file; null for the program's own key. */
	public CipherKey getPasswordKey() {
		return passwordKey;
	}

	public void setPasswordKey(CipherKey key) {
		this.passwordKey = key;
	}

	/** The password key with which the file was last opened, if any. */
	public CipherKey getCachedPassword() {
		// Before a read or write has set the cipher this is null, even if a key was entered.
		return cipher != null ? passwordKey : null;
	}

	public CipherKey getPassword() {
		return passwordKey;
	}

	public void setPassword(CipherKey key) {
		this.passwordKey = key;
	}

	/** The key the file was last read or written with. */
	public CipherKey getCipher() {
		return cipher;
	}

	public void setCipher(CipherKey cipher) {
		this.cipher = cipher;
	}

	// ------------------------------------------------------------------ lock

	/**
	 * Opens the file: it must exist and must not be locked by another program; the lock is held
	 * until {@link #close()}.
	 */
	public void open() throws JstCauseException {
		// Already locked: a second call keeps the existing lock and does nothing.
		if (lock != null) {
			return;
		}
		if (file == null || !file.exists()) {
			throw new JstCauseException("file not found: " + file, new FileNotFoundException(String.valueOf(file)));
		}
		// A read-only file cannot be opened in "rw" mode, so it stays open without any lock.
		if (!file.canWrite()) {
			return;
		}
		try {
			// "rw" is needed because an exclusive tryLock requires a writable channel.
			lockedFile = new RandomAccessFile(file, "rw");
			lock = lockedFile.getChannel().tryLock();
			// Null means another process holds a lock on the file.
			if (lock == null) {
				// Closed before throwing so the RandomAccessFile is not left open.
				close();
				throw new FileLockedException("locked: " + file);
			}
		} catch (OverlappingFileLockException e) {
			close();
			throw new FileLockedException("locked: " + file, e);
		} catch (IOException e) {
			close();
			throw new JstCauseException("cannot open " + file, e);
		}
	}

	/** Releases the lock. */
	public void close() {
		try {
			if (lock != null) {
				lock.release();
			}
		} catch (IOException e) {
			// released with the file
		}
		// Cleared even when release fails, so a later open() tries to lock again.
		lock = null;
		if (lockedFile != null) {
			try {
				// Closing the file also drops a lock whose release failed.
				lockedFile.close();
			} catch (IOException e) {
				// ignore
			}
			lockedFile = null;
		}
	}

	/** Releases the file and forgets the document. */
	public void dispose() {
		close();
		document = null;
	}

	/** Forgets the file of a handle that was not saved (e.g. a failed save as). */
	public void discard() {
		close();
		file = null;
	}

	/** Back to a new document without file. */
	public void reset() {
		close();
		file = null;
		fileNew = true;
		reopened = false;
	}

	// ------------------------------------------------------------------ attachments

	private final java.util.List<ch.talterio.jastine.persistence.attachment.Attachment> attachments =
			new java.util.ArrayList<ch.talterio.jastine.persistence.attachment.Attachment>();

	/** The attachments (PDF files) kept with the return. */
	public java.util.List<ch.talterio.jastine.persistence.attachment.Attachment> getAttachments() {
		return attachments;
	}

	// ------------------------------------------------------------------ copies

	/** A handle of the same document, keys and attachments, without file. */
	public FileHandle copy() {
		FileHandle h = new FileHandle();
		h.document = document;
		h.passwordKey = passwordKey;
		h.cipher = cipher;
		// The list is new, but the Attachment objects in it are shared with this handle.
		h.attachments.addAll(attachments);
		return h;
	}

	/** A handle of the same document, file and keys (for writing a copy of the data elsewhere: the autosave). */
	public FileHandle duplicate() {
		FileHandle h = copy();
		// Autosave duplicates carry no attachments.
		h.attachments.clear();
		h.file = file;
		h.fileNew = fileNew;
		return h;
	}

	/** Takes over the file and keys of another handle after it was saved. */
	public void copyFrom(FileHandle other) {
		// The other handle's lock is not taken over; call open() to lock the new file.
		close();
		file = other.file;
		fileNew = other.fileNew;
		lastSaved = other.lastSaved;
		passwordKey = other.passwordKey;
		cipher = other.cipher;
		reopened = false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FileHandle)) {
			return false;
		}
		FileHandle h = (FileHandle) o;
		// Absolute paths make a relative and an absolute form of one path equal. Two handles
		// without a file are equal only when they are the same object.
		return file != null && h.file != null && file.getAbsoluteFile().equals(h.file.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		return file == null ? 0 : file.getAbsoluteFile().hashCode();
	}
}
