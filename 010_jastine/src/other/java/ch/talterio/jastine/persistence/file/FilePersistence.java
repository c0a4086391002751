package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.FileTransaction;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.SafeSaveException;
import ch.talterio.jastine.persistence.SaveContext;
import ch.talterio.jastine.persistence.TaxModelSerializer;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.app.Application;
import ch.talterio.jfw.security.WrongPasswordException;
import ch.talterio.jfw.error.FrameworkException;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.util.FileUtils;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/** Takes care of saving, loading and deleting files. */
public class FilePersistence
{
	/** Create a logger for this class. */
	static final Logger log = Logger.getLogger("jastine.persistence.file.JstFilePersistenceSubSystem");
	/** Keeps the format instance. */
	private TaxModelSource format = new DefaultTaxModelSource();
	/** The options needed for save/load. */
	private TaxModelSerializer options = new SaveContext();
	/** The subsystem doing the actual saving/loading. */
	private DocumentWriter subSystem = new DocumentWriterImpl();
	/** The transaction (prepare delete/save...) */
	private FileTransaction transaction;
	/** The provider that keeps track of last used files for history. */
	private AbstractLastUsedFileProvider recentFiles = AbstractLastUsedFileProvider.createDefault();
	/** An additional FileFilter to be used when saving or loading. */
	private ExtensionFileFilter extraFilter = null;

	/** Initialize this Persistence object without a transaction. */
	public FilePersistence()
	{
		// Default transaction that does nothing: never enabled, cannot undo, always ready, nothing
		// pending, and every prepare/undo call is empty.
		transaction = new FileTransaction()
				{
					public boolean isEnabled() { return false; }
					public boolean canUndo() { return false; }
					public boolean isReady() throws PersistenceException { return true; }
					public int getPendingCount() throws PersistenceException { return 0; }
					public void prepareSave() throws PersistenceException {}
					public void undoSave() throws PersistenceException {}
					public void prepareDelete() throws PersistenceException {}
					public void undoDelete() throws PersistenceException {}
				};
	}

	/** Initialize this Persistence object with the given format and default transaction. */
	public FilePersistence(TaxModelSource format)
	{
		this(format, null, null, null, null, null);
	}

	/** Initialize this Persistence object with the given format and transaction. */
	public FilePersistence(TaxModelSource format, FileTransaction transaction)
	{
		this(format, null, null, transaction, null, null);
	}

	/** Initialize this with format, options and transaction. */
	public FilePersistence(TaxModelSource format, TaxModelSerializer options, FileTransaction transaction)
	{
		this(format, null, options, transaction, null,null);
	}

	public FilePersistence(TaxModelSource format, TaxModelSerializer options, FileTransaction transaction, ExtensionFileFilter filter)
	{
		this(format, null, options, transaction, null,filter);
	}

	/** Initialize this Persistence object.
	 *  @param format The format that is supplied to the subsystem.
	 *  @param ss The subsystem that reads and writes the file.
	 *  @param options Options to save/load.
	 *  @param transaction Transaction object providing access to the file system and transactions.
	 *  @param r recent files provider. can be null.
	 *  @param extrafilter an additional file filter to be used in save/open dialog. can be null.
	 */
	public FilePersistence(TaxModelSource format, DocumentWriter ss, TaxModelSerializer options, FileTransaction transaction, AbstractLastUsedFileProvider r, ExtensionFileFilter extrafilter)
	{
		// this() sets up the no-op transaction first, so every null argument leaves the matching
		// default in place.
		this();
		if (format != null) this.format = format;
		if (ss != null) subSystem = ss;
		if (options != null) this.options = options;
		if (transaction != null) this.transaction = transaction;
		if (r != null) this.recentFiles = r;
		if (extrafilter != null) this.extraFilter = extrafilter;
	}

	//-------------------------------------------------------------------------------------
	/** @return The format specification object. */
	public TaxModelSource getFormat()
	{
		return format;
	}

	/** @return The subsystem used to integrate tax files. */
	public DocumentWriter getSubSystem()
	{
		return subSystem;
	}

	/** @return The options. */
	public TaxModelSerializer getOptions()
	{
		return options;
	}

	/** @return Transaction. */
	public FileTransaction getTransaction()
	{
		return transaction;
	}

	/** @return The recent files provider. */
	public AbstractLastUsedFileProvider getRecentFiles()
	{
		return recentFiles;
	}
	
	public void setRecentFiles(AbstractLastUsedFileProvider r)
	{
		recentFiles = r;
	}

	/** Set the delay time for the autosave.
	 *  @param minutes Time in minutes to wait between two autosaves.
	 */
	public void setAutosaveDelay(int minutes)
	{
		AutoFileSaver.getInstance().setIntervalMinutes(minutes);
		// The autosave is restarted so that the new interval takes effect.
		hasUnsavedChanges();
	}
	
	public boolean hasUnsavedChanges()
	{
		return AutoFileSaver.getInstance().startAutosave();
	}

	//--------------------------------------------------------------------------
        
        public void closeAll() {
            AutoFileSaver.getInstance().stopAutosaveThread();
        }
        
        public void saveAll() {
            AutoFileSaver.getInstance().shutdown();
        }

	/**
	 * The file is activated in the autosaver as it is.
	 */
	public void openDocument(SteuererklaerungFile file)
	{
		AutoFileSaver.getInstance().fileActivated2(file);
	}

	public void closeDocument(SteuererklaerungFile file)
	{
		AutoFileSaver.getInstance().fileDeactivated2(file);
	}

	/** Save the given tax file. If this file is new, a save dialog will be shown to
	 *  select a file name. If a backup is needed, a transaction
	 *  will be prepared. Then the file will be saved. If this is successful, the file's model
	 *  will be marked as unchanged, the file will be put on top of the "last used" list.
	 *  When an exception occurs during save, the transaction will be undone.
	 *  Exceptions will directly be handled within this method (e.g. no transaction, permission denied, ...)
	 *  and text messages will be displayed.
	 *  @param file The file to be saved.
	 *  @return <b>true</b> if the file has been saved. <b>false</b> otherwise.
	 */
	public boolean saveFile(SteuererklaerungFile file)
	{
		// undoSave may only run if prepareSave actually ran, so the flag is set right after it
		// succeeds.
		boolean transactionStarted = false;
		boolean isnew = file.isNew();
		try
		{
			if (isnew)
			{
				File selFile = chooseSaveFile(file);
				// Exception: null was returned from chooser, so return false immediately.
				if (selFile == null) return false;
				// No exception yet - assign filename to output file
				file.setPath(selFile);
			}

			if (file.isBackupNeeded())
			{
				transaction.prepareSave();
				transactionStarted = true;
			}
			// Now, save file
			log.info("Attempting to save file " + file.getDiskFile().getPath());
			// On success the order is: write the file, commit the safe-save, clear the changed
			// flag, and only then update history and the autosaver, so a failed write leaves the
			// model marked as changed.
			subSystem.save(file, options);
			file.commitSafeSaveIfEnabled();
			file.getTaxModel().clearChanged();
			recentFiles.restoreFiles(format, file);
			AutoFileSaver.getInstance().fileSaved2(file);
                        file.setRetainBackup(false);
			log.info("Successfully saved file " + file.getDiskFile().getPath());
			return true;
		}
		catch (FrameworkException e)
		{
			file.discardSafeSaveIfEnabled();
			// Clean up
			if (isnew) file.setPath((File)null); // reset the file path
			// First, undo transaction if it had started.
			if (transactionStarted) try { transaction.undoSave(); } catch (PersistenceException pe) {}
			// Now, show an error message
			if (e instanceof PersistenceException) showPersistenceError((PersistenceException)e);
			else if (e instanceof FileOpenException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.save.fileislocked");
			else if (e instanceof FileAccessException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.save.fileisreadonly");
			else MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.save.general");
			return false;
		}
	}

	/** Save file as new filename.
	 *  Similar to saveFile(SteuererklaerungFile file) except that the save dialog is always shown.
	 */
	public boolean saveFileAs(SteuererklaerungFile file)
	{
		// Do the details (transaction, permissions,...) just like in saveFile().
		// But instead of saving to file, save to newfile.
		// Then, replace file (old) with newfile.
		// (In the case of a new file, just call saveFile().)
		if (file.isNew()) return saveFile(file);
		// newfile stays null until duplicate succeeds, so the catch block cleans up only a copy
		// that exists.
		SteuererklaerungFile newfile = null;
		try
		{
			File selFile = chooseSaveFile(file);
			// Exception: null was returned from chooser, so return false immediately.
			if (selFile == null) return false;
			// No exception: newfile will be a clone of file, with path = selected file
			newfile = file.duplicate();
			newfile.setPath(selFile);
			// Check whether selected file and current file are identical
			if (file.equals(newfile)) return saveFile(file);
			// Now, save newfile
			log.info("Attempting to save as file " + newfile.getDiskFile().getPath());
			subSystem.save(newfile, options);
			newfile.commitSafeSaveIfEnabled();
			// file only takes over the new path after the copy is written and committed; if that
			// fails, the original file and its path are left as they were.
			file.takeOver(newfile);
			file.getTaxModel().clearChanged();
			recentFiles.restoreFiles(format, file);
			AutoFileSaver.getInstance().fileSaved2(file);
			log.info("Successfully saved as file " + newfile.getDiskFile().getPath());
			return true;
		}
		catch (FrameworkException e)
		{
			if (newfile != null)
			{
				newfile.discardSafeSaveIfEnabled();
				// A failed save-as removes the partly written copy, while the original stays on
				// disk.
				newfile.deleteFileOnly();
			}
			if (e instanceof FileOpenException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.save.fileislocked");
			else if (e instanceof FileAccessException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.save.fileisreadonly");
			else MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.save.general");
			return false;
		}
	}

	/** Opens a dialog to select a recently used file.
	 *  @return The selected file.
	 */
	public RecentFile selectRecentFile(Frame owner)
	{
		RestoreAutosavedFilesListModel model = new RestoreAutosavedFilesListModel();
		if (model.getSize() > 0)
		{
			RecentFileDialog dlg = new RecentFileDialog(owner, model);
			if (dlg.showDialog() == 1) return dlg.getSelection();
		}
		return null;
	}

        public File getFile(SteuererklaerungFile file) {
            return AutoFileSaver.getInstance().findAutosavedFile(file);
        }
	/** Check whether given file is present in the autosave list.
	 *  retVal == 0: The autosaved file was reloaded
	 *  retVal == 1: Nothing has been done because the file can not be found in autosave list
	 *  retVal == 2: An error occurred
	 */
	public int reloadFile(SteuererklaerungFile file)
	{
		// The active document is never reloaded from its own autosave, which gives 1 so the caller
		// goes on loading normally.
		if (file.equals(AutoFileSaver.getInstance().getActiveDocument())) {
			return 1;
		}
                File autosavedFile = getFile(file);
		if (autosavedFile != null)
		{
			// A file that already has a path is opened first so that a lock or open error is
			// reported before the autosave is offered.
			if (!file.isNew()) {
                            try {
                                file.openFile();
                            }
                            catch (FileOpenException fe) {
                                log.error("File " + file.getDiskFile().getPath() + " is locked and cannot be opened.");
                                MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.fileislocked");
                                return 2;
                            }
                            catch (SafeSaveException e) {
                                log.error("File " + file.getDiskFile().getPath() + " cannot be opened.", e);
                                MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.general");
                                return 2;
                            }
			}
			String timestamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(autosavedFile.lastModified()));
                        int retVal;
                        // When getFile() already returns a file, the autosave is taken without
                        // asking (0); otherwise the user chooses between load copy (0), keep
                        // original (1) and cancel.
                        if (file.getFile() != null) {
                            retVal = 0;
                        }
                        else {
                            retVal = MessageBox.showOptionDialog(Application.getMainWindow(), Application.getResources(),"jastine.persistence.file.autosave", new String[] {timestamp}, 3, 1, null, Integer.valueOf(0), null, null, null, null);
                        }
			// 0: load the autosaved copy, 1: keep the original, anything else: abort
			if (retVal == 0 || retVal == 1)
			{
				if (retVal == 0)
				{
					// The autosave is read into a temporary file object that shares this file's
					// tax model, so loading fills the same model; only content and attachments are
					// then copied back.
					SteuererklaerungFile loadAsBackup = new SteuererklaerungFile(autosavedFile, false);
					loadAsBackup.setTaxModel(file.getTaxModel()); // place the model
					if (loadFile(loadAsBackup))
					{
						file.setContent(loadAsBackup.getContent()); // Place the loaded model, and its file
						file.setAttachments(loadAsBackup.getAttachments());
						// Don't need backup file any longer.
						loadAsBackup.deleteFileOnly();
						// Mark new model as modified
						file.getTaxModel().setChanged();
						file.getTaxModel().setDirty(true);
						// Restore file history
						if (!file.isNew()) recentFiles.restoreFiles(format, file);
						return 0;
					}
					else return 2;
				}
			}
			else return 2;
		}
		return 1;
	}

	/**
	 * Asks whether to load a newer backup in place of the file on disk. Returns 0 if the backup
	 * was loaded, 1 if the original is to be loaded, and 2 on cancel or on a failed load.
	 */
	public int checkNewerFile(SteuererklaerungFile file, File backup)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String hdtimestamp = sdf.format(new Date(file.getDiskFile().lastModified()));
		String newertimestamp = sdf.format(new Date(backup.lastModified()));
		int retVal = MessageBox.showOptionDialog(Application.getMainWindow(), Application.getResources(),"jastine.persistence.file.newerFileAvailable", new String[] {hdtimestamp, newertimestamp}, 3, 1, null, Integer.valueOf(0), null, null, null, null);
		// Any dialog result other than 0 or 1, such as closing the dialog, counts as cancel.
		if (retVal != 0 && retVal != 1) return 2; // Cancel - abort
		if (retVal == 0)
		{
			// Load as backup: Don't change actual file, set new content into model
			// Then mark the model as changed.
			SteuererklaerungFile loadAsBackup = new SteuererklaerungFile(backup, false);
			loadAsBackup.setTaxModel(file.getTaxModel()); // place the model
                        if (loadFile(loadAsBackup)) {
                            file.setContent(loadAsBackup.getContent()); // Place the loaded model, and its file
                            file.setAttachments(loadAsBackup.getAttachments());
                            // Don't need backup file any longer.
                            loadAsBackup.deleteFileOnly();
                            // Mark new model as modified
                            file.getTaxModel().setChanged();
                            file.getTaxModel().setDirty(true);
                            // Restore file history
                            if (!file.isNew()) recentFiles.restoreFiles(format, file);
                            return 0;
                        }
                        else {
                            return 2;
                        }
		}
		return 1;
	}

	/** Load the given file. If this file is new, an open dialog will be shown to
	 *  select a file name. If there is an autosaved copy or a newer backup for this file,
	 *  the user may choose to load it. A transaction is neither prepared
	 *  nor committed. The file is put on top of the "last used" list.
	 *  Exceptions will directly be handled within this method (e.g. no transaction, permission denied, ...)
	 *  and text messages will be displayed.
	 *  @param file The file to load.
	 *  @return True if the file was successfully loaded.
	 */
	public boolean loadFile(SteuererklaerungFile file)
	{
		try // file system access (permissions, no transactions)
		{
			File selFile;
			if (file.isNew())
			{
				// Show the file chooser dialog
				selFile =  null;
				// The loop only ends on cancel (null) or on a path that exists; a name that does
				// not exist shows a warning and opens the chooser again.
				for(;;) // forever
				{
					selFile = chooseOpenFile();
					if (selFile == null) return false; // No file selected from Filechooser
					if (selFile.exists()) // True if an existing file was selected
					{
						// Assign filename to the new output file
						file.setPath(selFile);
						break; // out of for
					}
					// File does not exists. Show the user a message and make him choose anew.
					MessageBox.showFormattedWarning(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.filenotfound", new String[] {selFile.getName()});
					selFile = null;
				}
			}

			// The actual saved version might be newer than the backup.
			// Even if a document was opened by the user during this session and he
			// worked with it for some time, chances are that a later version of the file can be found on disk.
			// If so, he has to choose which one should actually be opened.

			// See if there is an autosaved copy of the given document.
			File backup;
			// An autosaved copy is looked at before the newest backup; if reloadFile returns 1
			// (nothing done), the newest backup is checked next, and after that the original file
			// is loaded.
			if ((backup = getFile(file)) != null)
			{
				// reloadFile calls loadFile again on a non-new SteuererklaerungFile that points at
				// the autosave; that nested loadFile looks up an autosave for that file in turn.
				int retVal = reloadFile(file);
				if (retVal == 0) return true; // everything went ok.
				if (retVal == 2) return false; // an error occurred
			}
			if ((backup = file.findLatestBackup()) != null)
			{
				int retVal = checkNewerFile(file, backup);
				if (retVal == 0) return true;
				else if (retVal == 2) return false;
			}
			// If the document was successfully reloaded, we won't end up here.
			// From here on, the "original" document is loaded.
			log.info("Attempting to load file " + file.getDiskFile().getPath());
			// Up to three password prompts are shown for a protected file.
			int counter=4;
			boolean passwortInitial=false;
			while (counter>0){
				try{
					subSystem.load(file, options);
					counter=0;
				}
				catch(SafeSaveException e){
					if(e.getCause() instanceof WrongPasswordException){
						if (counter==4){
							log.info("File is password protected");
						}
						// The first WrongPasswordException only means the file is protected and no
						// password was set yet, so the error box is shown from the second failure
						// on.
						if(passwortInitial)	MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.wrongpassword");
						else passwortInitial=true;

						// 128 stands for "no dialog shown"; it only stays set when counter is 1,
						// so the final pass can never continue and always ends in rethrowing the
						// exception.
						int retval=128;
						if(counter>1){
							PasswordDialog passwordDialog = new PasswordDialog((JFrame)Application.getMainWindow(), file);
							retval=passwordDialog.showDialog();
							passwordDialog.close();
						}
						counter--;
						// Another attempt needs both OK in the dialog (1) and attempts left;
						// cancel or the last wrong password falls through and rethrows, and the
						// outer catch then returns false without a message box.
						if(retval==1 && counter!=0) continue;
						// Cancel oder 3x falsches Password
						throw e;
					}else throw e;
				}
			}

			file.getTaxModel().clearChanged();
			// Files ending in ".autosave", and files starting with "~" and ending in ".sav", are
			// backup copies and are kept out of the last-used history; the suffix checks ignore
			// case, the "~" check does not.
			if (!file.getDiskFile().getName().toLowerCase().endsWith(".autosave") &&
				!(file.getDiskFile().getName().startsWith("~") && file.getDiskFile().getName().toLowerCase().endsWith(".sav")))
				recentFiles.restoreFiles(format, file); // Exclude backup files from last used history
			if (file.isReadOnly()) MessageBox.showWarning(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.fileisreadonly");
			log.info("Successfully loaded file " + file.getDiskFile().getPath());
			return true;
		}
		catch (FrameworkException e)
		{
			if (e instanceof FileFormatException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.fileformat");
			else if (e instanceof FileOpenException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.fileislocked");
			else
			{
				// A wrong password ends quietly here, since the user has already seen the
				// wrong-password messages inside the retry loop.
				if(e.getCause() instanceof WrongPasswordException)
				{
					log.error("Wrong Password entered, File cannot be loaded.");
					return false;
				}
				if(e.getCause() instanceof FileNotFoundException)
					MessageBox.showFormattedWarning(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.filenotfound", new String[] {file.getDiskFile().getName()});
				else MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.load.general");
			}
			return false;
		}
	}

	/** Delete a file from the file system.
	 *  A yes/no dialog will be shown to make sure.
	 *  Within this method, exceptions will be handled - texts will be shown.
	 *  @param file The file to be deleted.
	 *  @return Returns true if the file has been deleted, false otherwise.
	 */
	public boolean deleteFile(SteuererklaerungFile file)
	{
		// false if the file hadn't been deleted at the end. -> Undo transaction.
		boolean transactionStarted = false;
		try // file system access
		{
			File selFile;
			// If there is no associated file, use the delete dialog
			if (file.isNew())
			{
				selFile = chooseDeleteFile();
				if (selFile == null) return false;
				// No exception: assign filename to the new output file
				file.setPath(selFile);
			}
			// Do we really want to delete the file?
			// Show a yes/no dialog; anything but yes stops deleting.
			int retVal = MessageBox.showOptionDialog(Application.getMainWindow(), Application.getResources(),"jastine.persistence.file.delete.oktodelete", new Object[] {file.getDiskFile().getAbsolutePath()}, 3, 0, null, Integer.valueOf(1), null, null, null, null);
			if (retVal != 0) return false;
			// Start transaction
			if (transaction.isEnabled())
			{
				transaction.prepareDelete();
				transactionStarted = true;
			}
			// Delete the file
			if (!file.getDiskFile().delete())
			{
				MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.delete.general");
				if (transactionStarted)
				{
					try { transaction.undoDelete(); } catch (PersistenceException pe) {}
				}
				return false;
			}
			recentFiles.addLastUsedFile(file);
                        // After a delete, any autosave for that file is cleared so it is not
                        // offered again.
                        AutoFileSaver.getInstance().clearAutosaveFor(file);
			return true;
		}
		catch (FrameworkException e)
		{
			// Clean up
			file.delete2();
			// First, undo transaction if it had started.
			if (transactionStarted) try { transaction.undoDelete(); } catch (PersistenceException pe) {}
			// Now, show an error message
			if (e instanceof PersistenceException) showPersistenceError((PersistenceException)e);
			else if (e instanceof FileOpenException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.delete.fileislocked");
			else if (e instanceof FileAccessException) MessageBox.showError(Application.getMainWindow(), Application.getResources(), "jastine.persistence.file.delete.fileisreadonly");
			return false;
		}
	}

	/** Check whether file may be accessed (e.g. no transaction running).
	 *  If there is a problem, show message here.
	 *  @return True if the user may continue his actions - eventually read access a file.
	 */
	public boolean checkFileAccess()
	{
		// Disk must be accessible for a normal access.
		try
		{
			// First, disable access if transactions are pending
			if (transaction.isReady()) return true;
			else
			{
				// If not: show message
				if (transaction.isEnabled())
				{
					// Transactions are pending, however a transaction is available
					MessageBox.showFormattedError(Application.getResources(), PersistenceException.PENDING_WITH_TRANSACTION, new Object[] {Integer.valueOf(transaction.getPendingCount())});
				}
				else
				{
					// Transactions are pending but no transaction is available
					MessageBox.showFormattedError(Application.getResources(), PersistenceException.PENDING_WITHOUT_TRANSACTION, new Object[] {Integer.valueOf(transaction.getPendingCount())});
				}
			}
		}
		catch (PersistenceException e)
		{
			showPersistenceError(e);
		}
		// Access defined as "refused" in any other case.
		return false;
	}

	//----------------------------------------------------------
	//----------------------------------------------------------
	// Selection by the user
	//----------------------------------------------------------

	/** Show a save dialog to let the user select a file to save data.
	 *  The dialog starts in the last save directory and proposes the default file name.
	 *  The format's extension is appended if missing.
	 *  @param file The file whose default name is preselected.
	 *  @return File to save data, or null on cancel
	 */
	private File chooseSaveFile(SteuererklaerungFile file) throws SafeSaveException
	{
		FileChooser dlg = new FileChooser();
		dlg.setDialogType(JFileChooser.SAVE_DIALOG);
		// All three choosers start in the directory stored in the "_SaveDir" setting.
		dlg.setCurrentDirectory(new File(Settings.getInstance().getString("_SaveDir")));
		dlg.setFileFilter(new ExtensionFileFilter(format.getFileExtension(), format.getDescription()));
		if (extraFilter != null) dlg.addChoosableFileFilter(extraFilter);
		dlg.setMultiSelectionEnabled(false);
		dlg.setSelectedFile(FileUtils.toFile(format.getDefaultFileName(file)));
		dlg.setFileMode(1);
		int retVal = dlg.showDialog(Application.getMainWindow(),null);
		if (retVal == JFileChooser.APPROVE_OPTION)
		{
			String fname = dlg.getSelectedFile().getAbsolutePath();
			// The extension check is case-sensitive: "a.XYZ" for extension "xyz" becomes
			// "a.XYZ.xyz".
			if (!fname.endsWith("." + format.getFileExtension()))
				fname += "." + format.getFileExtension();
			return new File(fname);
		}
		else if (retVal == JFileChooser.CANCEL_OPTION) return null;
		else if (retVal == JFileChooser.ERROR_OPTION)
		{
			String message = "Filechooser returned ERROR_OPTION";
			log.warn(message);
			// Chooser errors are turned into SafeSaveException, which the callers'
			// FrameworkException handlers show as a general error.
			throw new SafeSaveException(message);
		}
		else
		{
			String message = "Filechooser returned unknown retVal: " + retVal;
			log.warn(message);
			throw new SafeSaveException(message); // An UNKNOWN ErrorCode
		}
	}

	/** Show an open dialog to let the user select a file to load data.
	 *  The dialog starts in the last save directory.
	 *  @return File to load data, or null on cancel
	 */
	private File chooseOpenFile() throws FrameworkException
	{
		FileChooser dlg = new FileChooser();
		dlg.setDialogType(JFileChooser.OPEN_DIALOG);
		dlg.setCurrentDirectory(new File(Settings.getInstance().getString("_SaveDir")));
		dlg.setFileFilter(new ExtensionFileFilter(format.getFileExtension(), format.getDescription()));
		if (extraFilter != null) dlg.addChoosableFileFilter(extraFilter);
		dlg.setMultiSelectionEnabled(false);
		int retVal = dlg.showDialog(Application.getMainWindow(),null);
		if (retVal == JFileChooser.APPROVE_OPTION) return dlg.getSelectedFile();
		else if (retVal == JFileChooser.CANCEL_OPTION) return null;
		else if (retVal == JFileChooser.ERROR_OPTION)
		{
			String message = "Filechooser returned ERROR_OPTION";
			log.warn(message);
			throw new SafeSaveException(message);
		}
		else
		{
			String message = "Filechooser returned unknown retVal: " + retVal;
			log.warn(message);
			throw new SafeSaveException(message); // An UNKNOWN ErrorCode
		}
	}

	/** Show a delete dialog to let the user select a file to be deleted.
	 *  The dialog starts in the last save directory.
	 *  @return File to delete, or null on cancel
	 */
	private File chooseDeleteFile() throws FrameworkException
	{
		FileChooser dlg = new FileChooser();
		dlg.setDialogType(JFileChooser.CUSTOM_DIALOG);
		dlg.setApproveButtonText(Translator.getInstance().getText("jastine.persistence.filechooser.delete"));
		dlg.setCurrentDirectory(new File(Settings.getInstance().getString("_SaveDir")));
		dlg.setFileFilter(new ExtensionFileFilter(format.getFileExtension(), format.getDescription()));
		if (extraFilter != null) dlg.addChoosableFileFilter(extraFilter);
		dlg.setMultiSelectionEnabled(false);
		int retVal = dlg.showDialog(Application.getMainWindow(),null);
		if (retVal == JFileChooser.APPROVE_OPTION) return dlg.getSelectedFile();
		else if (retVal == JFileChooser.CANCEL_OPTION) return null;
		else if (retVal == JFileChooser.ERROR_OPTION)
		{
			String message = "Filechooser returned ERROR_OPTION";
			log.warn(message);
			throw new SafeSaveException(message);
		}
		else
		{
			String message = "Filechooser returned unknown retVal: " + retVal;
			log.warn(message);
			throw new SafeSaveException(message); // An UNKNOWN ErrorCode
		}
	}

	//----------------------------------------------------------
	//----------------------------------------------------------
	// Error feedback
	//----------------------------------------------------------

	/** Turn a PersistenceException into a dialog box to the user. */
	public void showPersistenceError(PersistenceException e)
	{
		// StateException messages depend on canUndo, so the no-op default transaction always gives
		// STATE_NOT_UNDOABLE.
		if (e instanceof PersistenceException.StateException)
		{
			// The message depends on whether the transaction can be undone.
			if (transaction.canUndo()) MessageBox.showWarningMessage(Application.getResources(), PersistenceException.STATE_UNDOABLE);
			else MessageBox.showWarningMessage(Application.getResources(), PersistenceException.STATE_NOT_UNDOABLE);
		}
		else if (e instanceof PersistenceException.AccessException) MessageBox.showWarningMessage(Application.getResources(), PersistenceException.ACCESS_ERROR);
		else if (e instanceof PersistenceException.MediumException) MessageBox.showWarningMessage(Application.getResources(), PersistenceException.MEDIUM_ERROR);
		else if (e instanceof PersistenceException.LockException) MessageBox.showWarningMessage(Application.getResources(), PersistenceException.ACCESS_ERROR);
		else if (e instanceof PersistenceException.WriteException) MessageBox.showWarningMessage(Application.getResources(), PersistenceException.GENERAL_ERROR);
		else if (e instanceof PersistenceException.ReadException) MessageBox.showWarningMessage(Application.getResources(), PersistenceException.GENERAL_ERROR);
		else MessageBox.showWarningMessage(Application.getResources(), PersistenceException.GENERAL_ERROR);
	}

}
