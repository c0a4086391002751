/*
 * FilePersistence opens, saves, saves under a new name and deletes documents on disk, choosing
 * files through Swing file-chooser dialogs that start in the directory from the _SaveDir setting.
 * Reading and writing go to the DocumentSerializer together with the FileFormat. Saves and deletes
 * are wrapped in TransactionSupport calls. Each operation also coordinates with the shared
 * JstAutoFileSaver singleton and updates the RecentFiles list once it succeeds. Failures are
 * caught as ApplicationException and turned into localized error dialogs, and the method returns
 * false instead of throwing.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.AutosaveException;
import ch.talterio.jastine.persistence.FileFormat;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.SerializationContext;
import ch.talterio.jastine.persistence.TransactionSupport;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.error.ApplicationException;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.security.PasswordException;
import ch.talterio.jfw.io.JfwFile;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * JstFilePersistenceSubSystem.
 * <p>
 * JstFilePersistenceSubSystem manages all functions regarding Load and Save
 * documents on the file system. <br>
 * Its context contains an instance of the following sub-systems:
 * <ul>
 * <li>FileNaming: allows configuration of file extensions and other parameters.
 * <li>DocumentSerializer: reads and writes the documents.
 * <li>FileFormat: passed to the DocumentSerializer.
 * <li>TransactionSupport: begins, commits and rolls back transactions.
 * </ul>
 * The save directory is read from the setting _SaveDir.
 */

public class FilePersistence {

	/**
	 * Logger for every save, load and file-chooser message in this class, keyed by its own string
	 * name rather than by this class.
	 */
	final static Logger LOG = Logger.getLogger("jastine.persistence.file.JstFilePersistenceSubSystem");

	/**
	 * Supplies the extension, filter description and suggested file name used by all three file
	 * choosers and by the recent-files entries.
	 */
	private FileNaming naming        = new DefaultFileNaming();

	private DocumentSerializer persister = new DefaultDocumentSerializer();

	private FileFormat format        = new SerializationContext();

	/**
	 * Always non-null after construction, because the no-arg constructor installs a do-nothing
	 * implementation that the full constructor only replaces with a non-null argument.
	 */
	private TransactionSupport transaction;

	private RecentFiles recentFiles  = RecentFiles.create();

	/**
	 * Optional second filter offered in every file chooser next to the naming filter; null means
	 * only the naming filter is shown.
	 */
	private ExtensionFileFilter extraFilter = null;

	public FilePersistence() {

		// This default never reports an open transaction, cannot roll back, is always valid and
		// has depth zero. As a result, begin, commit and revert in the save and delete paths do
		// nothing, and checkTransaction always returns true.
		this.transaction = new TransactionSupport() {
			@Override
			public boolean isInTransaction() {
				return false;
			}

			@Override
			public boolean canRollback() {
				return false;
			}

			@Override
			public boolean isValid() throws PersistenceException {
				return true;
			}

			@Override
			public int getDepth() throws PersistenceException {
				return 0;
			}

			@Override
			public void begin() throws PersistenceException {
			}

			@Override
			public void rollback() throws PersistenceException {
			}

			@Override
			public void commit() throws PersistenceException {
			}

			@Override
			public void revert() throws PersistenceException {
			}
		};
	}

	/**
	 * The shorter constructors all delegate to the full constructor and pass null for each part
	 * they omit, so that part keeps its default.
	 */
	public FilePersistence(FileNaming naming) {
		this(naming, null, null, null, null, null);
	}

	public FilePersistence(FileNaming naming, TransactionSupport transaction) {
		this(naming, null, null, transaction, null, null);
	}

	public FilePersistence(FileNaming naming, FileFormat format,
			TransactionSupport transaction) {
		this(naming, null, format, transaction, null, null);
	}

	public FilePersistence(FileNaming naming, FileFormat format,
			TransactionSupport transaction, ExtensionFileFilter extraFilter) {
		this(naming, null, format, transaction, null, extraFilter);
	}

	public FilePersistence(final FileNaming naming,
			final DocumentSerializer documentSerializer,
			final FileFormat format, final TransactionSupport transaction,
			final RecentFiles recentFileMenu, final ExtensionFileFilter extraFilter) {
		// Runs the no-arg constructor first so every field holds its default, including the no-op
		// transaction; each non-null argument then replaces one default, e.g. a null
		// recentFileMenu keeps RecentFiles.create().
		this();
		if (naming != null) {
			this.naming = naming;
		}
		if (documentSerializer != null) {
			this.persister = documentSerializer;
		}
		if (format != null) {
			this.format = format;
		}
		if (transaction != null) {
			this.transaction = transaction;
		}
		if (recentFileMenu != null) {
			this.recentFiles = recentFileMenu;
		}
		if (extraFilter != null) {
			this.extraFilter = extraFilter;
		}
	}

	public FileNaming getNaming() {
		return this.naming;
	}

	public DocumentSerializer getPersister() {
		return this.persister;
	}

	public FileFormat getFormat() {
		return this.format;
	}

	public TransactionSupport getTransaction() {
		return this.transaction;
	}

	public RecentFiles getRecentFiles() {
		return this.recentFiles;
	}

	public void setRecentFiles(final RecentFiles recentFiles) {
		this.recentFiles = recentFiles;
	}

	/**
	 * After setting the interval on the shared saver, this calls isAutosaveEnabled, which starts
	 * autosaving; its boolean result is discarded.
	 */
	public void setAutosaveInterval(int autosaveInterval) {
		JstAutoFileSaver.getInstance().setInterval(autosaveInterval);
		this.isAutosaveEnabled();
	}

	/**
	 * Returns the result of startAutosave, so calling this method also starts the autosave saver.
	 */
	public boolean isAutosaveEnabled() {
		return JstAutoFileSaver.getInstance().startAutosave();
	}

	public void stopAutosave() {
		JstAutoFileSaver.getInstance().stopThread();
	}

	public void startAutosave() {
		JstAutoFileSaver.getInstance().startAutosave();
	}

	/**
	 * Registration and unregistration only forward to the process-wide JstAutoFileSaver; this
	 * instance keeps no list of documents of its own.
	 */
	public void registerFile(Document2 document) {
		JstAutoFileSaver.getInstance().fileActivated2(document);
	}

	public void unregisterFile(Document2 document) {
		JstAutoFileSaver.getInstance().fileDeactivated2(document);
	}

	public boolean saveFile(Document2 document) {
		// Set to 1 only after begin() has returned, so the catch block rolls back only a
		// transaction this call actually opened.
		int didTransaction = 0;
		boolean unnamed = document.isUnnamed();
		try {
			// An unnamed document first gets a file from the save chooser. Cancelling returns
			// false before any transaction or autosave step has run.
			if (unnamed) {
				document.setUnnamed(unnamed);
				File file = this
						.chooseSaveFile(document);
				if (file == null) {
					return false; // abort save
				}
				document.setFile(file);
			}

			if (document.needsTransaction()) {
				this.transaction.begin();
				didTransaction = 1;
			}

			// These steps run only while the autosave thread is running: wait for a pending
			// autosave, then check it ran, persist the document's autosave file and verify that
			// file. Any failed step throws, so the catch rolls back and shows the general save
			// error before the real write is attempted.
			if (JstAutoFileSaver.getInstance().isThreadRunning()) {
				JstAutoFileSaver.getInstance().saveAndWait();
				if (!JstAutoFileSaver.getInstance().isAutosaving()) {
					throw new ApplicationException(
							"autosaveNow() failed");
				}
				if (!JstAutoFileSaver.getInstance().makeFilePersistent(document)) {
					throw new ApplicationException(
							"filePersistent() failed");
				}

				if (!JstAutoFileSaver.getInstance().verifyAutosavedFile()) {
					throw new ApplicationException(
							"Check of persistent autosave-file failed.");
				}
			}

			LOG.info("Attempting to save file "+document.getFile().getPath());
			// Only after write returns does the code clear the change state, record the recent
			// file, tell the saver and mark the document named. If write throws, none of these
			// happen and the document stays changed.
			this.persister
					.write(document, this.format);
			document.getChangeState().clearChanged();
			this.recentFiles.addFile(this.naming, document);
			JstAutoFileSaver.getInstance().fileSaved2(document);
			document.setUnnamed(false);
			LOG.info("Successfully saved file "+document.getFile().getPath());
			return true;
		} catch (final ApplicationException ex) {
			// Restores a null file for a document that was unnamed on entry, so the next save asks
			// for a location again.
			if (unnamed) {
				document.setFile(null);
			}
			if (didTransaction != 0) {
				try {
					this.transaction.rollback();
				} catch (final PersistenceException pe) {
					// ignored; the original error is reported below
				}
			}
			// PersistenceException goes to reportError for a subtype-specific message; lock and
			// read-only failures get their own dialogs, and anything else gets the general save
			// error.
			if (ex instanceof PersistenceException) {
				this.reportError((PersistenceException) ex);
			} else if (ex instanceof FileLockedException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.save.fileislocked");
			} else if (ex instanceof FileReadOnlyException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.save.fileisreadonly");
			} else {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.save.general");
			}
			return false;
		}
	}

	public boolean saveFileAs(Document2 document) {
		// An unnamed document has no current file to copy from, so plain saveFile handles it, and
		// saveFile asks for the location anyway.
		if (document.isUnnamed()) {
			return (this.saveFile(document));
		}

		Document2 newDocument = null;

		try {
			File saveFile = this
					.chooseSaveFile(document);
			if (saveFile == null) {
				return false; // abort save
			}
			// The write goes to a copy that carries the new file, so the original document keeps
			// its old file if anything below fails.
			newDocument = document.copy();
			newDocument.setFile(saveFile);

			// When the copy compares equal to the original, the plain save path is taken; no
			// transaction is begun anywhere in this method.
			if (document.equals(newDocument)) {
				return this.saveFile(document);
			}

			// As in saveFile, the autosave steps run only while the autosave thread runs.
			if (JstAutoFileSaver.getInstance().isThreadRunning()) {
				JstAutoFileSaver.getInstance().saveAndWait();

				if (!JstAutoFileSaver.getInstance().isAutosaving()) {
					throw new ApplicationException("autosaveNow() failed");
				}
				if (!JstAutoFileSaver.getInstance().makeFilePersistent(document)) {
					throw new ApplicationException("filePersistent() failed");
				}

				if (!JstAutoFileSaver.getInstance().verifyAutosavedFile()) {
					throw new ApplicationException("Check of persistent autosave-file failed.");
				}
			}

			LOG.info("Attempting to save as file "+newDocument.getFile().getPath());
			this.persister.write(newDocument, this.format);
			// The original adopts the copy's state, including the new file, only after the write
			// has succeeded.
			document.assignFrom(newDocument);
			document.getChangeState().clearChanged();
			this.recentFiles.addFile(this.naming, document);
			JstAutoFileSaver.getInstance().fileSaved2(document);
			LOG.info("Successfully saved as file "+newDocument.getFile().getPath());
			return true;
		} catch (final ApplicationException ex) {
			// On failure only the copy is closed; the original document is left as it was.
			if (newDocument != null) {
				newDocument.close();
			}

			if (ex instanceof FileLockedException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.save.fileislocked");
			} else if (ex instanceof FileReadOnlyException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.save.fileisreadonly");
			} else {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.save.general");
			}
			return false;
		}
	}

	public HistoryEntry chooseFromHistory(Frame application) {
		// An empty history returns null without showing a dialog; any dialog result other than 1
		// also yields null.
		final RecentFilesList model = new RecentFilesList();
		if (model.getSize() > 0) {
			final HistoryDialog dialog = new HistoryDialog(application, model);
			if (dialog.showDialog() == 1) { // 1: dialog confirmed
				return dialog.getSelectedEntry();
			}
		}
		return null;
	}

	/**
	 * A null result means no autosave file exists for the document; loadFile uses this to decide
	 * whether recovery must be offered.
	 */
	public File getAutosaveFile(Document2 document) {
		return JstAutoFileSaver.getInstance().findAutosavedFile(document);
	}

	/**
	 * Returns 0 when the document was recovered from its autosave file, 1 when the caller should
	 * go on normally, and 2 when the current command must be aborted. A document that is the
	 * saver's active file returns 1 at once, so its own autosave file is not offered for recovery.
	 */
	public int recoverAutosave(Document2 document) {

		if (document.equals(JstAutoFileSaver.getInstance().getActiveFile())) {
			return 1;
		}

		File autosaveFile = this.getAutosaveFile(document);
		if (autosaveFile != null) {
			int retval = 0;

			// A named document is loaded first, so a locked or unreadable file aborts with 2
			// before the user is asked about recovery.
			if (!document.isUnnamed()) {
				try {
					document.load();
				} catch (final FileLockedException e) {
					LOG.error("File " + document.getFile().getPath() + " is locked and cannot be opened.");
					Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(),
							"jastine.persistence.file.load.fileislocked");
					return 2;
				} catch (final AutosaveException e) {
					LOG.error("File " + document.getFile().getPath() + " cannot be opened.", e);
					Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(),
							"jastine.persistence.file.load.general");
					return 2;
				}
			}

			// The autosave file's modification time is formatted as day.month.year
			// hours:minutes:seconds and passed as the argument of the recovery question.
			final String message = (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"))
					.format(new Date(autosaveFile.lastModified()));
			// 0: recover from the autosave file, 1: ignore it
			if (document.getAutosave() != null) {
				// A document that already has an autosave set recovers without asking. Otherwise
				// any dialog result besides 0 or 1, such as closing the dialog, aborts with 2.
				retval = 0;
			} else {
				retval = Dialogs
						.showOptionDialog(AppContext.getMainFrame(),
								AppContext.getResources(),
								"jastine.persistence.file.autosave",
								new String[] { message }, 3,
								1, null, Integer.valueOf(0), null, null,
								null, null);
				if (retval != 0 && retval != 1) {
					return 2;
				}
			}

			if (retval == 0) {
				Document2 document2 = new Document2(autosaveFile,false);

				// The temporary document shares the original's change-state object, so loadFile's
				// clearChanged acts on it; setChanged and setDirty below then mark it changed
				// again, so the recovered data still needs saving.
				document2.setChangeState(document.getChangeState());
				if (this.loadFile(document2)) {
					document.setData(document2.getData());
					document.setSettings(document2.getSettings());
					document2.close();

					document.getChangeState().setChanged();
					document.getChangeState().setDirty(true);

					// An unnamed document has no real file, so no recent-files entry is added for
					// it.
					if (!document.isUnnamed()) {
						this.recentFiles.addFile(this.naming, document);
					}
					return 0; // recovered
				} else {
					return 2; // file not opened, abort current command
				}
			}
		}
		return 1; // continue with current command, ignore autosave file
	}

	public boolean loadFile(Document2 document) {
		try {
			if (document.isUnnamed()) {
				// Keeps asking until the user picks a file that exists or cancels; a missing file
				// shows a warning naming it and reopens the chooser.
				while (true) {
					File file = this
							.chooseOpenFile();
					if (file == null) {
						return false; // abort loading
					} else if (file.exists()) {
						document.setFile(file);
						break;
					}
					Dialogs.showWarning(AppContext.getMainFrame(), AppContext.getResources(),
							"jastine.persistence.file.load.filenotfound",
							new String[] { file.getName() });
				}
			}

			// Recovery runs before the real read: a recovered document returns true without
			// reading its own file, an abort returns false, and "continue" falls through to the
			// normal read.
			if (this.getAutosaveFile(document) != null) {
				int recover = this.recoverAutosave(document);
				if (recover == 0) {
					// 0 = RECOVERED, 1 = CONTINUE, 2 = ABORT
					return true; // TRUE: opened recovered file!
				} else if (recover == 2) {
					return false; // PROBLEM: abort open
				}
			}

			LOG.info("Attempting to load file "+document.getFile().getPath());
			// Trace of a password-protected file: the first failure (tries 4) logs and shows the
			// password dialog, leaving tries 3. Each later failure first shows the wrong-password
			// error. At tries 3 and 2 the dialog is shown again; at tries 1 no dialog is shown,
			// retval stays 128, tries reaches 0 and the exception is rethrown. That allows at most
			// three password entries, and cancelling any dialog rethrows at once.
			int tries = 4;
			boolean passwordNotified = false;
			while (tries > 0) {
				try {
					this.persister.read(document, this.format);
					// A successful read sets tries to 0, which ends the loop.
					tries = 0;
				} catch (final AutosaveException ex) {
					if (ex.getCause() instanceof PasswordException) {
						if (tries == 4) {
							LOG.info("File is password protected");
						}
						if (passwordNotified) {
							Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(),
									"jastine.persistence.file.load.wrongpassword");
						}
						passwordNotified = true;
						int retval = 128; // result when no dialog is shown
						if (tries > 1) {
							PasswordDialog passwordDb = new PasswordDialog((JFrame) AppContext.getMainFrame(), document);
							retval = passwordDb.showDialog();
							passwordDb.close();
						}
						tries--;
						if (retval != 1 || tries == 0) {
							throw ex;
						}
					} else {
						throw ex;
					}
				}
			}
			// Names that look like autosave files are not added to recent files: a name ending in
			// .autosave in any case, or one starting with ~ and ending in .sav. For example,
			// ~notes.sav is skipped, but notes.sav is added.
			document.getChangeState().clearChanged();
			if (!document.getFile().getName().toLowerCase()
							.endsWith(".autosave")
					&& !(document.getFile().getName().startsWith("~") && document
							.getFile().getName().toLowerCase().endsWith(".sav"))) {
				this.recentFiles.addFile(this.naming, document);
			}
			// A read-only file still opens and counts as loaded; the user only gets a warning.
			if (document.isReadOnly()) {
				Dialogs.showWarning(AppContext.getMainFrame(), AppContext.getResources(),
						"jastine.persistence.file.load.fileisreadonly");
			}
			LOG.info("Successfully loaded file "+document.getFile().getPath());
			return true;
		} catch (final ApplicationException ex) {
			if (ex instanceof FileFormatException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(),
						"jastine.persistence.file.load.fileformat");
			} else if (ex instanceof FileLockedException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(),
						"jastine.persistence.file.load.fileislocked");
			} else {
				// A password failure is only logged here, because the retry loop above has already
				// handled the dialogs.
				if (ex.getCause() instanceof PasswordException) {
					LOG.error("Wrong Password entered, File cannot be loaded.");
				} else if (ex.getCause() instanceof FileNotFoundException) {
					Dialogs.showWarning(AppContext.getMainFrame(), AppContext.getResources(),
							"jastine.persistence.file.load.filenotfound",
							new String[] { document.getFile().getName() });
				} else {
					Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(),
							"jastine.persistence.file.load.general");
				}
			}
			return false;
		}
	}

	public boolean deleteFile(Document2 document) {
		boolean didTransaction = false;
		try {
			// An unnamed document gets its file from the delete chooser; cancelling returns false
			// before any confirmation is shown.
			if (document.isUnnamed()) {
				File file = this
						.chooseDeleteFile();
				if (file == null) {
					return false; // abort deleting
				}
				document.setFile(file);
			}

			// The confirmation shows the absolute path. Per the check below, only a result of 0
			// goes ahead with the deletion.
			int retVal = Dialogs.showOptionDialog(null, AppContext.getResources(),
					"jastine.persistence.file.delete.oktodelete",
					new Object[] { document.getFile().getAbsolutePath() },
					3, 0, null, Integer.valueOf(1), null,
					null, null, null);
			if (retVal != 0) { // anything but 0 cancels the deletion
				return false;
			}
			// An open transaction is committed before the file is removed, and the flag records
			// this so the commit can be reverted if the deletion fails.
			if (this.transaction.isInTransaction()) {
				this.transaction.commit();
				didTransaction = true;
			}

			// File.delete reports failure by returning false rather than throwing, so that case
			// gets its own error dialog and revert here.
			if (document.getFile().delete() == false) {
				Dialogs.showError(null, AppContext.getResources(),
						"jastine.persistence.file.delete.general");
				if (didTransaction) {
					try {
						this.transaction.revert();
					} catch (final PersistenceException pe) {
					}
				}
				return false;
			}
			// After a successful deletion the file is dropped from recent files and the saver is
			// told the document is closed.
			this.recentFiles.removeFile(document);
			JstAutoFileSaver.getInstance().fileClosed(document);
			return true;
		} catch (final ApplicationException ex) {
			// The document is reset on every ApplicationException. Only persistence, lock and
			// read-only failures show a dialog; other ApplicationException types return false
			// silently.
			document.reset();
			if (didTransaction) {
				try {
					this.transaction.revert();
				} catch (final PersistenceException pe) {
				}
			}
			if (ex instanceof PersistenceException) {
				this.reportError((PersistenceException) ex);
			} else if (ex instanceof FileLockedException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.delete.fileislocked");
			} else if (ex instanceof FileReadOnlyException) {
				Dialogs.showError(AppContext.getMainFrame(), AppContext.getResources(), "jastine.persistence.file.delete.fileisreadonly");
			}
			return false;
		}
	}

	
	/**
	 * Returns true only when the transaction is valid. Otherwise it shows an "open" or "invalid"
	 * message with the current depth as argument and returns false, as it also does after
	 * reporting a PersistenceException thrown by the checks.
	 */
	public boolean checkTransaction() {
		try {
			if (this.transaction.isValid()) {
				return true;
			}
			if (this.transaction.isInTransaction()) {
				Dialogs.showError(AppContext.getResources(), PersistenceException.MSG_TRANSACTION_OPEN,
						new Object[] { new Integer(this.transaction.getDepth()) });
			} else {
				Dialogs.showError(AppContext.getResources(), PersistenceException.MSG_TRANSACTION_INVALID,
						new Object[] { new Integer(this.transaction.getDepth()) });
			}
		} catch (final PersistenceException pe) {
			this.reportError(pe);
		}
		return false;
	}

	// private helpers
	// ---------------

	/**
	 * 
	 * @return null (no save) or the chosen File
	 * @throws AutosaveException
	 *             if the file chooser reports an error.
	 */
	private File chooseSaveFile( Document2 document) throws AutosaveException {
		FileChooser filechooser = new FileChooser();
		filechooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// Starts in the _SaveDir directory, filters by the naming extension, and preselects the
		// file name the naming proposes for this document.
		filechooser.setCurrentDirectory(new File(Settings.getInstance().getValue(
				"_SaveDir")));
		filechooser.setFileFilter(new ExtensionFileFilter(this.naming.getExtension(),
				this.naming.getDescription()));
		if (this.extraFilter != null) {
			filechooser.addChoosableFileFilter(this.extraFilter);
		}
		filechooser.setMultiSelectionEnabled(false);
		String fileName = this.naming.getFileName(document);
		filechooser.setSelectedFile(JfwFile.toFile(fileName));

		filechooser.setChooserMode(1);
		final int retVal = filechooser.showDialog(null, null);

		// The extension is compared in lower case and appended only if missing: with extension
		// "ext", a choice of "report" becomes "report.ext", while "Report.EXT" is kept as typed.
		if (retVal == JFileChooser.APPROVE_OPTION) {
			String name = filechooser.getSelectedFile().getAbsolutePath();
			if (!name.toLowerCase().endsWith("."
					+ this.naming.getExtension().toLowerCase())) {
				name += "." + this.naming.getExtension();
			}
			return new File(name);
		} else if (retVal == JFileChooser.CANCEL_OPTION) {
			return null;
		} else if (retVal == JFileChooser.ERROR_OPTION) {
			String msg = "Filechooser returned ERROR_OPTION";
			LOG.warn(msg);
			throw new AutosaveException(msg);
		}
		String msg = "Filechooser returned unknown retVal: " + retVal;
		LOG.warn(msg);
		throw new AutosaveException(msg);
	}

	/**
	 * 
	 * @return null (do not open) or the chosen File
	 * @throws ApplicationException
	 *             if the file chooser reports an error.
	 */
	private File chooseOpenFile() throws ApplicationException {
		// Unlike the save chooser, this returns the selection unchanged, with no extension added;
		// loadFile itself checks that the file exists.
		FileChooser filechooser = new FileChooser();
		filechooser.setDialogType(JFileChooser.OPEN_DIALOG);
		filechooser.setCurrentDirectory(new File(Settings.getInstance().getValue(
				"_SaveDir")));
		filechooser.setFileFilter(new ExtensionFileFilter(this.naming.getExtension(),
				this.naming.getDescription()));
		if (this.extraFilter != null) {
			filechooser.addChoosableFileFilter(this.extraFilter);
		}
		filechooser.setMultiSelectionEnabled(false);

		final int retVal = filechooser.showDialog(null, null);

		if (retVal == JFileChooser.APPROVE_OPTION) {
			return (filechooser.getSelectedFile());
		} else if (retVal == JFileChooser.CANCEL_OPTION) {
			return null;
		} else if (retVal == JFileChooser.ERROR_OPTION) {
			String msg = "Filechooser returned ERROR_OPTION";
			LOG.warn(msg);
			throw new AutosaveException(msg);
		}
		String msg = "Filechooser returned unknown retVal: " + retVal;
		LOG.warn(msg);
		throw new AutosaveException(msg);
	}

	/**
	 * 
	 * @return null (do not delete) or the chosen File
	 * @throws ApplicationException
	 *             if the file chooser reports an error.
	 */
	private File chooseDeleteFile() throws ApplicationException {
		// Uses a custom dialog whose approve button shows the localized delete text; otherwise it
		// is set up like the open chooser.
		FileChooser filechooser = new FileChooser();
		filechooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
		filechooser.setApproveButtonText(Application.getInstance()
				.getText("jastine.persistence.filechooser.delete"));
		filechooser.setCurrentDirectory(new File(Settings.getInstance().getValue(
				"_SaveDir")));
		filechooser.setFileFilter(new ExtensionFileFilter(this.naming.getExtension(),
				this.naming.getDescription()));
		if (this.extraFilter != null) {
			filechooser.addChoosableFileFilter(this.extraFilter);
		}
		filechooser.setMultiSelectionEnabled(false);

		final int retVal = filechooser.showDialog(null, null);

		// The selected file is returned as is; whether it exists is not checked here, and
		// File.delete in deleteFile reports a missing file as a failure.
		if (retVal == JFileChooser.APPROVE_OPTION) {
			return (filechooser.getSelectedFile());
		} else if (retVal == JFileChooser.CANCEL_OPTION) {
			return null;
		} else if (retVal == JFileChooser.ERROR_OPTION) {
			String msg = "Filechooser returned ERROR_OPTION";
			LOG.warn(msg);
			throw new AutosaveException(msg);
		}
		String msg = "Filechooser returned unknown retVal: " + retVal;
		LOG.warn(msg);
		throw new AutosaveException(msg);
	}

	/**
	 * Shows the message that fits the kind of persistence failure.
	 * 
	 * @param e the failure to report
	 */
	public void reportError(final PersistenceException e) {
		// Subtypes are tested in order and the first match picks the message. A save failure shows
		// the rollback or no-rollback warning depending on canRollback, so with the default
		// transaction it is always the no-rollback text. Any subtype not listed gets MSG_GENERAL.
		if (e instanceof PersistenceException.SaveException) {
			if (this.transaction.canRollback()) {
				Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_SAVE_ROLLBACK);
			} else {
				Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_SAVE_NO_ROLLBACK);
			}
		} else if (e instanceof PersistenceException.LoadException) {
			Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_LOAD);
		} else if (e instanceof PersistenceException.DeleteException) {
			Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_DELETE);
		} else if (e instanceof PersistenceException.CloseException) {
			Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_LOAD);
		} else if (e instanceof PersistenceException.FormatException) {
			Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_GENERAL);
		} else if (e instanceof PersistenceException.ReadException) {
			Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_GENERAL);
		} else {
			Dialogs.showWarning(AppContext.getResources(), PersistenceException.MSG_GENERAL);
		}
	}

}
