package ch.talterio.jastine.persistence.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ch.talterio.jastine.persistence.SafeSaveException;

/**
 * Part 010's view of the handle of a tax file: a {@link FileHandle} (the file on disk, none while
 * new, and the lock held on it) under the names 010 calls. {@link #delete()} releases the file
 * (the disk file stays), {@link #takeOver(BaseFile)} takes the file of another handle after a save.
 */
public class BaseFile {

	private final FileHandle handle;

	/** Whether the file is listed as in the last-opened files. */
	private boolean lastOpenedStyle;

	public BaseFile() {
		handle = new FileHandle();
	}

	public BaseFile(boolean lastOpenedStyle) {
		this();
		this.lastOpenedStyle = lastOpenedStyle;
	}

	public BaseFile(File file) {
		// A null or not yet existing file makes the handle new.
		handle = new FileHandle(file, file == null || !file.exists());
	}

	public BaseFile(File file, boolean lastOpenedStyle) {
		this(file);
		this.lastOpenedStyle = lastOpenedStyle;
	}

	/** A handle of the same file as the given one. */
	public BaseFile(BaseFile copy) {
		// this() creates a fresh handle that copyFrom then fills, so two BaseFiles never share one
		// FileHandle.
		this();
		handle.copyFrom(copy.handle);
		this.lastOpenedStyle = copy.lastOpenedStyle;
	}

	/** The file handle (open() locks the file until {@link #delete()}). */
	public FileHandle getHandle() {
		return handle;
	}

	public boolean isLastOpenedStyle() {
		return lastOpenedStyle;
	}

	public File getDiskFile() {
		return handle.getFile();
	}

	public void setDiskFile(File file) {
		handle.setFile(file);
	}

	public boolean isNewFile() {
		return handle.isNew();
	}

	/** Opens the file for writing. */
	public FileOutputStream openOutputStream() throws FileOpenException, FileAccessException, SafeSaveException {
		File file = handle.getFile();
		// Checked before opening so a read-only file gives FileAccessException instead of the
		// FileOpenException from a failed open.
		if (file != null && file.exists() && !file.canWrite()) {
			throw new FileAccessException("read only: " + file, null);
		}
		try {
			// A missing path takes the same FileOpenException route as a file that cannot be
			// opened.
			if (file == null) {
				throw new FileNotFoundException("no file");
			}
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new FileOpenException("cannot open " + file, e);
		} catch (SecurityException e) {
			throw new FileAccessException("no access to " + file, e);
		}
	}

	/** Releases the file (the disk file is not deleted). */
	public void delete() {
		handle.close();
	}

	/** Whether the file (and its attachments) may be deleted: it is not read only. */
	public boolean isDeletable() {
		return !handle.isReadOnly();
	}

	/** Takes over the file of the handle (after it was saved). */
	protected void takeOver(BaseFile f) throws IllegalStateException {
		handle.copyFrom(f.handle);
	}

	/** Reads the state of the disk file again (new while it does not exist). */
	public void refresh() {
		File file = handle.getFile();
		// A file deleted on disk makes the handle new again; lastSaved then keeps its old value.
		handle.setNew(file == null || !file.exists());
		if (file != null && file.exists()) {
			handle.setLastSaved(file.lastModified());
		}
	}
}
