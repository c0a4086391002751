package ch.talterio.jfw.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * A file opened for random access that can be locked against other programs; its streams read and
 * write at the file's current position.
 */
public class LockedRandomAccessFile extends RandomAccessFile {

	private final File file;
	private boolean shared;
	private FileLock lock;

	public LockedRandomAccessFile(String path, String mode) throws FileNotFoundException {
		super(path, mode);
		this.file = new File(path);
	}

	public File getFile() {
		return file;
	}

	/** @param shared true: a shared (read) lock, false: an exclusive lock */
	public void setShared(boolean shared) {
		// Read at the next tryLock; a lock already held is not changed.
		this.shared = shared;
	}

	/** Locks the whole file; null if another program holds a lock on it. */
	public FileLock tryLock() throws IOException {
		// The range 0 to Long.MAX_VALUE also covers growth past the current end. A shared lock
		// needs the file open for reading and an exclusive one for writing, or the channel throws.
		// A lock this JVM already holds throws OverlappingFileLockException.
		lock = getChannel().tryLock(0L, Long.MAX_VALUE, shared);
		return lock;
	}

	public FileInputStream getInputStream() throws IOException {
		checkOpen();
		// The streams share this file's descriptor, so reading or writing through them moves this
		// file's position.
		return new FileInputStream(getFD());
	}

	public FileOutputStream getOutputStream() throws IOException {
		checkOpen();
		return new FileOutputStream(getFD());
	}

	private void checkOpen() throws IOException {
		if (!getChannel().isOpen() || !getFD().valid()) {
			throw new StreamUnavailableException("file no longer open: " + file);
		}
	}

	/** Gives up the lock and closes the file. */
	public void release() throws IOException {
		// The file is closed even if releasing the lock throws, and the lock is cleared so a
		// second release skips it.
		try {
			if (lock != null && lock.isValid()) {
				lock.release();
			}
		} finally {
			lock = null;
			close();
		}
	}
}
