/*
 * Represents a tax return on disk together with its in-memory tax model, content bytes and
 * attachments, and implements safe saving. With safe save on, openOutputStream writes to a sibling
 * temporary file that prepareSafeSave names. The caller then either commits, which moves that file
 * over the main one and deletes leftover .sav files, or discards it. The temporary file is a
 * shallow copy held in safeSaveFile, cleared after a commit so the next save picks a fresh name.
 * findLatestBackup finds a leftover temporary file newer than the main file.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.SafeSaveException;
import ch.talterio.jastine.model.AutosaveListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * File of a tax return with tax model, content and attachments, optionally
 * written via a safe-save file.
 */
public class SteuererklaerungFile extends BaseFile {

	static final Logger logger = Logger.getLogger("jastine.persistence.file.JstSteuererklaerungFile");

	private AutosaveListener taxModel = null;
	private byte[] content = null;
	private Collection<Attachment> attachments;
	/**
	 * Safe save is on by default, so openOutputStream writes to a temporary file unless this is
	 * turned off.
	 */
	private boolean safeSave = true;
	/**
	 * Set by prepareSafeSave. Cleared by commitSafeSave, and by discardSafeSaveFile when its disk
	 * file exists.
	 */
	private SteuererklaerungFile safeSaveFile = null;

	private File file = null;
	private boolean retainBackup = false;

	public SteuererklaerungFile() {
		super();
	}

	public SteuererklaerungFile(boolean lastOpenedStyle) {
		super(lastOpenedStyle);
	}

	public SteuererklaerungFile(File file) {
		super(file);
	}

	public SteuererklaerungFile(File file, boolean lastOpenedStyle) {
		super(file, lastOpenedStyle);
	}

	public SteuererklaerungFile(final SteuererklaerungFile sef) {
		super(sef);
	}

	/**
	 * Performs a shallow copy of this file.
	 * @return a shallow copy of this
	 */
	public SteuererklaerungFile copy() {
		// The copy gets no disk file and shares the model, the content array and the attachment
		// collection with this object. Because getAttachments creates the list if absent, both end
		// up holding the same list.
		SteuererklaerungFile sef = new SteuererklaerungFile(isLastOpenedStyle());
		sef.setSafeSave(isSafeSave());
		sef.setTaxModel(getTaxModel());
		sef.setContent(getContent());
		sef.setAttachments(getAttachments());
		return sef;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File f) {
		file = f;
	}

	public void setRetainBackup(boolean value) {
		retainBackup = value;
	}

	public boolean isBackupNeeded() {
		return (isNewFile() || retainBackup);
	}

	public void setSafeSave(boolean safeSave) {
		this.safeSave = safeSave;
	}

	public boolean isSafeSave() {
		return safeSave;
	}

	public void setTaxModel(AutosaveListener taxModel) {
		this.taxModel = taxModel;
	}

	public AutosaveListener getTaxModel() {
		return taxModel;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public void setAttachments(Collection<Attachment> attachments) {
		this.attachments = attachments;
	}

	public Collection<Attachment> getAttachments() {
		if (attachments == null) {
			attachments = new ArrayList<Attachment>();
		}
		return attachments;
	}

	@Override
	public FileOutputStream openOutputStream() throws FileOpenException, FileAccessException, SafeSaveException {
		if (!isSafeSave()) {
			return super.openOutputStream();
		}
		// A pending temporary file is reused. The stream is opened through openOutputStreamDirect
		// because the copy also has safe save on, and its own openOutputStream would create yet
		// another temporary file.
		prepareSafeSave();
		// the stream is opened on safeSaveFile
		return safeSaveFile.openOutputStreamDirect();
	}

	/**
	 * Open OutputStream without safesave handling.
	 */
	private FileOutputStream openOutputStreamDirect()
			throws FileOpenException, FileAccessException, SafeSaveException {
		return super.openOutputStream();
	}

	/**
	 * Variant of delete() that does not delete attachments.
	 */
	public void deleteFileOnly() {
		super.delete();
	}

	@Override
	public void delete() {
		// Attachments are deleted only when the file itself is deletable.
		if (isDeletable()) {
			for (Attachment a : getAttachments()) {
				a.delete();
			}
			super.delete();
		}
	}

	@Override
	protected void takeOver(BaseFile f) throws IllegalStateException {
		if (f != null) {
			// When taking over a different disk file, this object's current disk file is removed
			// first, but its attachments are kept.
			if (!getDiskFile().equals(f.getDiskFile())) {
				deleteFileOnly();
			}
			super.takeOver(f);
		} else {
			throw new IllegalStateException("Cannot takeOver from null file.");
		}
	}

	/**
	 * Commits the safe save if safe save is enabled.
	 */
	public void commitSafeSaveIfEnabled() throws SafeSaveException {
		if (isSafeSave()) {
			commitSafeSave();
		}
	}

	/**
	 * Discards the safe-save file if safe save is enabled.
	 */
	public void discardSafeSaveIfEnabled() {
		if (isSafeSave()) {
			discardSafeSaveFile();
		}

	}

	public void prepareSafeSave() throws SafeSaveException {

		if (safeSaveFile == null) {
			// Example: for a main file named a.tax, ~a.tax.1.sav is tried first, then ~a.tax.2.sav
			// if that exists, and so on until an unused name is found.
			int cnt = 1;
			File sf = null;

			while (sf == null || sf.exists()) {
				String sfName = "~" + getDiskFile().getName() + "." //$NON-NLS-1$ //$NON-NLS-2$
						+ cnt + ".sav"; //$NON-NLS-1$
				sf = new File(getDiskFile().getParentFile(), sfName);
				cnt++;
			}

			safeSaveFile = copy();
			safeSaveFile.setDiskFile(sf);
		}

	}

	private File[] listBackupFiles() {
		return getDiskFile().getParentFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				// Matches every such .sav sibling, including the current temporary file and any
				// leftovers from earlier saves.
				if (name.startsWith("~" + getDiskFile().getName() + ".") && name.endsWith(".sav")) {
					return true;
				}
				return false;
			}
		});
	}

	public File findLatestBackup() {
		// Starting from the main file's own timestamp means only backups newer than it qualify.
		// Among those the most recently modified wins, and null means none.
		long lastModified = getDiskFile().lastModified();
		File ret = null;
		File[] backupFiles = listBackupFiles();
		if (backupFiles != null) {
			for (int i = 0; i < backupFiles.length; i++) {
				if (backupFiles[i].lastModified() > lastModified) {
					ret = backupFiles[i];
					lastModified = ret.lastModified();
				}
			}
		}
		return ret;
	}

	/**
	 * After a successful save to safeSaveFile, the main file is replaced by the
	 * safeSaveFile and the remaining backup files are deleted.
	 */
	protected void commitSafeSave() throws SafeSaveException {

		deleteFileOnly();
		safeSaveFile.deleteFileOnly();

		try {
			// A new file has nothing to remove. Otherwise the main file must be writable and
			// deleted before the temporary file can take its name.
			if (isNewFile() || (getDiskFile().canWrite() && getDiskFile().delete())) {
				// If File.renameTo fails, Files.move with REPLACE_EXISTING is tried before giving
				// up.
				if (!safeSaveFile.getDiskFile().renameTo(getDiskFile())) {
					logger.warn("renameTo() failed. Trying to move using java.nio");
					try {
						Files.move(Paths.get(safeSaveFile.getDiskFile().getPath()),
								Paths.get(getDiskFile().getPath()), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						logger.error("Move using java.nio failed", e);
						throw new SafeSaveException("Renaming of safeSaveFile definitly failed.");
					}
				}
				// After a successful move, all other .sav siblings are deleted, so
				// findLatestBackup no longer reports them.
				File[] backups = listBackupFiles();
				if (backups != null) {
					for (int i = 0; i < backups.length; i++) {
						backups[i].delete();
					}
				}
			} else {
				throw new SafeSaveException("commitSafeSave failed. Deletion of mainfile failed.");
			}
		} catch (SafeSaveException ex) {
			// Both failure paths arrive here and are rethrown wrapped in one exception.
			SafeSaveException sfe = new SafeSaveException(
					"commitSafeSave failed. Rename of safeSaveFile to mainfile failed.", ex);
			logger.error("commmitSafeSave() failed", sfe);
			throw sfe;
		} finally {
			if (!isNewFile()) {
				refresh();
			}
			// Clearing this even on failure makes the next prepareSafeSave choose a new name
			// instead of reusing this one.
			safeSaveFile = null;
		}
	}

	protected void discardSafeSaveFile() {
		if (safeSaveFile != null) {
			if (safeSaveFile.getDiskFile().exists()) {
				safeSaveFile.getDiskFile().delete();
				safeSaveFile = null;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		SteuererklaerungFile sef = (SteuererklaerungFile) o;
		// Two files without a disk file are equal; otherwise equality follows File.equals on the
		// disk file paths.
		if (getDiskFile() == null && sef.getDiskFile() == null) {
			return true;
		} else if (getDiskFile() != null) {
			return getDiskFile().equals(sef.getDiskFile());
		} else {
			return false;
		}
	}

}
