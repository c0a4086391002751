/*
 * Hands out streams on one properties file, first taking the cross-process lock when locking is
 * on. The lock is taken once and then shared by every stream opened after it, until close()
 * releases it. The returned streams are the caller's to close. A lock held by another process
 * gives StreamLockException; one already held in this program gives StreamBusyException.
 */
package ch.talterio.jastine.persistence.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import ch.talterio.jastine.persistence.JstCauseException;

/**
 * A properties file shared between program instances. With locking, opening a stream takes an
 * exclusive lock on {@code <file>.lock}, held until {@link #close()}.
 */
public class PropertiesFile {

	private final File file;
	private final boolean locking;
	private RandomAccessFile lockFile;
	private FileLock lock;

	public PropertiesFile(File file, boolean locking) {
		this.file = file;
		this.locking = locking;
	}

	public File getFile() {
		return file;
	}

	private void acquire() throws JstCauseException {
		// With a lock already held, a further open reuses it rather than locking again.
		if (!locking || lock != null) {
			return;
		}
		try {
			// Mode "rw" creates the lock file if it is missing.
			lockFile = new RandomAccessFile(new File(file.getPath() + ".lock"), "rw");
			FileChannel channel = lockFile.getChannel();
			// tryLock does not wait: null means another process holds the lock.
			lock = channel.tryLock();
			if (lock == null) {
				// The half-opened lock file is closed so that a later acquire can start over.
				closeLockFile();
				throw new StreamLockException("locked by another program: " + file);
			}
		} catch (OverlappingFileLockException e) {
			closeLockFile();
			throw new StreamBusyException("locked in this program: " + file);
		} catch (IOException e) {
			closeLockFile();
			throw new JstCauseException("cannot lock " + file, e);
		}
	}

	public InputStream openInputStream() throws JstCauseException {
		// If the lock cannot be taken, no stream is opened.
		acquire();
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new JstCauseException("cannot read " + file, e);
		}
	}

	public OutputStream openOutputStream() throws JstCauseException {
		acquire();
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			throw new JstCauseException("cannot write " + file, e);
		}
	}

	/** Releases the lock. */
	public void close() {
		try {
			if (lock != null) {
				lock.release();
			}
		} catch (IOException e) {
			// released with the channel
		}
		// The lock is cleared even if release failed, because closing the lock file frees the lock
		// anyway.
		lock = null;
		closeLockFile();
	}

	private void closeLockFile() {
		if (lockFile != null) {
			try {
				lockFile.close();
			} catch (IOException e) {
				// ignore
			}
			lockFile = null;
		}
	}
}
