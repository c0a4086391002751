package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.FormComponentProvider;
import ch.talterio.jastine.persistence.Format;
import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.SaveContext;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.error.JfwException;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.security.PasswordException;
import ch.talterio.jfw.util.FileNames;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Opens, saves, save-as and deletes documents as files, with autosave checks, lock handling and
 * the last-used list.
 */
public class FilePersistenceSubSystem 
{
   static final Logger log = Logger.getLogger("jastine.persistence.file.JstFilePersistenceSubSystem");

   static {
      // the texts of the file dialogs and of the autosave restore
      ch.talterio.jfw.ResourceLoader.getInstance().addBundle(FilePersistenceSubSystem.class);
   }

	private FileStorage storage;
	private Format format;
	private FileSaver lockHandler;
	private FormComponentProvider fileOperations;
	private LastUsedFileProvider lastUsedFiles;
	private ExtensionFileFilter fileFilter;
	
	/**
	 * Defaults. The fileOperations stub is never locked or read-only, is always available and does
	 * nothing on begin or rollback.
	 */
	public FilePersistenceSubSystem()
	{
		this.storage = new DefaultFileStorage();
		this.format = new SaveContext();
		this.lockHandler = new DefaultFileSaver();
		this.lastUsedFiles = LastUsedFileProvider.createDefault();
		this.fileOperations = new FormComponentProvider()
		{
			@Override
			public boolean isLocked() { return false; }
			@Override
			public boolean isReadOnly() { return false; }
			@Override
			public boolean isAvailable() throws PersistenceException { return true;}
			@Override
			public int getErrorCode() throws PersistenceException { return 0; }
			@Override
			public void beginUpdate() throws PersistenceException {}
			@Override
			public void rollbackUpdate() throws PersistenceException {}
			@Override
			public void beginDelete() throws PersistenceException {}
			@Override
			public void rollbackDelete() throws PersistenceException {}
		};
		this.fileFilter = null;
	}
	
	public FilePersistenceSubSystem(FileStorage storage)
	{
		this(storage, null, null, null, null, null);
	}
	
	public FilePersistenceSubSystem(FileStorage storage, FormComponentProvider fileOperations)
	{
		this(storage, null, null, fileOperations, null, null);
	}
	
	public FilePersistenceSubSystem(FileStorage storage, Format format, FormComponentProvider fileOperations)
	{
		this(storage, null, format, fileOperations, null, null);
	}
    
	public FilePersistenceSubSystem(FileStorage storage, Format format, FormComponentProvider fileOperations, ExtensionFileFilter fileFilter)
	{
		this(storage, null, format, fileOperations, null, fileFilter);
	}
    
	/**
	 * Calls this() first, so every null argument keeps its default.
	 */
	public FilePersistenceSubSystem(FileStorage storage, FileSaver lockHandler, Format format, FormComponentProvider fileOperations, LastUsedFileProvider lastUsedFiles, ExtensionFileFilter fileFilter)
	{
		this();
		if (storage != null) this.storage = storage;
		if (lockHandler != null) this.lockHandler = lockHandler;
		if (format != null) this.format = format;
		if (fileOperations != null) this.fileOperations = fileOperations;
		if (lastUsedFiles != null) this.lastUsedFiles = lastUsedFiles;
		if (fileFilter != null) this.fileFilter = fileFilter;
	}

	public FileStorage getStorage()
	{
		return storage;
	}

	public FileSaver getLockHandler()
	{
		return lockHandler;
	}

	public Format getFormat()
	{
		return format;
	}

	public FormComponentProvider getFileOperations()
	{
		return fileOperations;
	}

	public LastUsedFileProvider getLastUsedFileProvider()
	{
		return lastUsedFiles;
	}

	public void setLastUsedFileProvider(LastUsedFileProvider lastUsedFiles)
	{
		this.lastUsedFiles = lastUsedFiles;
	}

	/**
	 * Sets the interval between autosaves and starts the autosaver, so that the new interval takes
	 * effect and the autosaves of an earlier session can be found.
	 *
	 * @param interval the desired autosave interval
	 */
	public void setAutosaveInterval(int interval)
	{
		JstAutoFileSaver.getInstance().setInterval(interval);
		JstAutoFileSaver.getInstance().start();
	}

	/**
	 * Returns true, if autosave is active, false otherwise
	 */
	public boolean isAutosaveActive()
	{
		return JstAutoFileSaver.getInstance().isThreadAlive();
	}

	/**
	 * stops the autosave thread
	 */
	public void stopAutosave()
	{
		JstAutoFileSaver.getInstance().stopThread();
	}

	public void startAutosave()
	{
		JstAutoFileSaver.getInstance().start();
	}

	/**
	 * Call this method if you create a new document and want to activate autosave without access to the document
	 *
	 * @param filehandle the filehandle you want to become active for autosave
	 */
	public void addOpenFile(FileHandle filehandle)
	{
		// The handle is registered with the autosaver as it is.
		JstAutoFileSaver.getInstance().fileActivated(filehandle);
	}

	/**
	 * Call this method if you discard a document without access to the document
	 *
	 * @param filehandle the filehandle you want to discard from autosave list
	 */
	public void removeOpenFile(FileHandle filehandle)
	{
		JstAutoFileSaver.getInstance().fileDeactivated(filehandle);
	}

	/**
	 * Starts autosave (when an interval is set) for an open document and makes it the active file
	 * of the autosaver, keeping its file.
	 */
	public void activateAutosave(FileHandle filehandle)
	{
		JstAutoFileSaver.getInstance().start();
		JstAutoFileSaver.getInstance().fileActivated(filehandle);
	}

	/**
	 * Ends autosave of a document that is closed or replaced (its autosave copy is removed).
	 */
	public void deactivateAutosave(FileHandle filehandle)
	{
		JstAutoFileSaver.getInstance().fileDeactivated(filehandle);
	}

	/**
	 * Saves a document to a new or existing file. If the file is a new file, a filechooser is shown.
	 * @param fileHandle A filehandle containing a document to be saved.
	 * @return If successful, true is returned. If something goes wrong, an error is shown an false is returned.
	 */
	public boolean save(FileHandle fileHandle)
	{
		// isNew is read before the chooser, because the catch block uses it to clear the chosen
		// file and the flag only becomes false after a successful save.
		boolean fileNew = fileHandle.isNew();
		boolean updateStarted = false;

	    try
	    {
	        if (fileNew)
	        {
	        	fileHandle.setNew(fileNew);

	            File file = chooseSaveFile(fileHandle);
	            if (file == null) return false;

	            fileHandle.setFile(file);
	        }

	        // An update is begun only for modified documents. updateStarted makes sure rollback
	        // runs only for an update that was actually begun.
	        if (fileHandle.isModified())
	        {
	            fileOperations.beginUpdate();
	            updateStarted = true;
	        }


	        fileHandle.setLastSaved(System.currentTimeMillis());

	        // Autosaver bearbeiten. Nicht aufrufen, wenn der "Autosaver" abgestellt wurde.
	        if(JstAutoFileSaver.getInstance().isThreadAlive())
	        {
	            JstAutoFileSaver.getInstance().saveWhenUnlocked();
	            if(!JstAutoFileSaver.getInstance().isSaved())
	            {
	                throw new JfwException("autosaveNow() failed");
	            }
	            if(!JstAutoFileSaver.getInstance().makePersistent(fileHandle))
	            {
	                throw new JfwException("filePersistent() failed");
	            }
	            // Hier wird versucht, die Datei zu prüfen
	            if(!JstAutoFileSaver.getInstance().checkAutosavedFile())
	            {
	                throw new JfwException("Check of persistent autosave-file failed.");
	            }

	        }

	        log.info("Attempting to save file " + fileHandle.getFile().getPath());
	        // The document is marked unchanged and added to the last-used list only after
	        // lockHandler.save returns without an exception.
	        lockHandler.save(fileHandle, format);
	        fileHandle.getDocument().clearChanged();
	        lastUsedFiles.attach(storage, fileHandle);
	        JstAutoFileSaver.getInstance().fileSaved(fileHandle);

	        fileHandle.setNew(false);
	        log.info("Successfully saved file " + fileHandle.getFile().getPath());
	        return true;
	    }
	    catch (JfwException e)
	    {
	        // Dateinamen zurücksetzen, wenn Fehler beim ersten Speichern aufgetreten sind
	        if (fileNew) fileHandle.setFile(null);

	        if (updateStarted)
	        {
	            // Rollback failures are ignored, so the original error is still the one shown.
	            try
	            {
	            	fileOperations.rollbackUpdate();
	            }
	            catch (PersistenceException e1)
	            {
	            }
	        }

	        // PersistenceException is tested first. The other types only get their dialogs when it
	        // does not match.
	        if(e instanceof PersistenceException)
	        {
	        	showError((PersistenceException)e);
	        }
	        else if (e instanceof FileLockedException)
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.save.fileislocked");
	        }
	        else if (e instanceof FileReadOnlyException)
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.save.fileisreadonly");
	        }
	        else
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.save.general");
	        }
	    }
	    return false;
	}
    
	/**
	 * Saves a document to a new file. A filechooser is shown.
	 * @param fileHandle A filehandle containing a document to be saved as.
	 * @return If successful, true is returned. If something goes wrong, an error is shown an false is returned.
	 */
	public boolean saveAs(FileHandle fileHandle)
	{
		// A new document has no file yet, so save-as is the same as save with its chooser.
		if (fileHandle.isNew())
		{
			return save(fileHandle);
		}
		
	    FileHandle saveAsFileHandle = null;
	    
		try
	    {
	        File file = chooseSaveFile(fileHandle);
	        if (file == null) return false;
			
			// The original handle stays untouched until the write succeeds. copyFrom takes over
			// the new file only afterwards.
			saveAsFileHandle = fileHandle.copy();
	        saveAsFileHandle.setFile(file);
			
	        // Wenn die neue Datei mit der alten übereinstimmt, führe save aus
	        if (fileHandle.equals(saveAsFileHandle))
	        {
				return save(fileHandle);
	        }
	        
	        saveAsFileHandle.setLastSaved(System.currentTimeMillis());

			// As in save, these autosave steps run only while the autosave thread is alive.
			if(JstAutoFileSaver.getInstance().isThreadAlive())
			{
				JstAutoFileSaver.getInstance().saveWhenUnlocked();
				if(!JstAutoFileSaver.getInstance().isSaved())
				{
					throw new JfwException("autosaveNow() failed");
				}
				if(!JstAutoFileSaver.getInstance().makePersistent(fileHandle))
				{
					throw new JfwException("filePersistent() failed");
				}
				// Hier wird versucht, die Datei zu prüfen
				if(!JstAutoFileSaver.getInstance().checkAutosavedFile())
				{
					throw new JfwException("Check of persistent autosave-file failed.");
				}
			}

	        log.info("Attempting to save as file " + saveAsFileHandle.getFile().getPath());
	        lockHandler.save(saveAsFileHandle, format);
	        fileHandle.copyFrom(saveAsFileHandle);
	        fileHandle.getDocument().clearChanged();
	        lastUsedFiles.attach(storage, fileHandle);
			JstAutoFileSaver.getInstance().fileSaved(fileHandle);
	        log.info("Successfully saved as file " + saveAsFileHandle.getFile().getPath());
	        return true;
	    }
	    catch (JfwException e)
	    {
	    	// On failure only the copy is discarded. The original handle keeps its old file.
	    	if (saveAsFileHandle != null)
	    	{
	    		saveAsFileHandle.discard();
	    	}
	    	
	        if (e instanceof FileLockedException)
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.save.fileislocked");
	        }
	        else if (e instanceof FileReadOnlyException)
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.save.fileisreadonly");
	        }
	        else
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.save.general");
	        }
	    }
	    return false;
	}
    
	/**
	 * Displays a dialog for restoring autosaved files, if there are any.
	 */
	public AutosaveEntry showRestoreDialog(Frame parent)
	{
		RestoreAutosavedFilesListModel model = new RestoreAutosavedFilesListModel();
		// A dialog result other than 1 returns null, as does an empty list.
		if (model.getSize() > 0)
		{
			RestoreAutosaveDialog dialog = new RestoreAutosaveDialog(parent, model);
			if (dialog.showDialog() == RestoreAutosaveDialog.OK)
			{
				return dialog.getSelectedEntry();
			}
		}
		return null;
	}
	
	/**
	 * Returns the autosave file of the given filehandle, if any
	 */
	public File getAutosaveFile(FileHandle fileHandle)
	{
		return JstAutoFileSaver.getInstance().findAutosavedFile(fileHandle);
	}
	
	/**
	 * Returns an integer value indicating how to proceed with the opening of this file.
	 */
	public int checkFileState(FileHandle fileHandle)
	{
		// The active file is not checked for an autosave and gets 1.
		if (fileHandle.equals(JstAutoFileSaver.getInstance().getActiveFile()))
		{
			return 1;
		}
		else
		{
			File autosaveFile = getAutosaveFile(fileHandle);
			if (autosaveFile != null)
			{
				// An existing file is opened first, so a lock is reported before any restore is
				// offered.
				if (!fileHandle.isNew())
				{
					// Check if we can open the file
					try
					{
						fileHandle.open();
					}
					catch (FileLockedException b)
					{
						log.error("File " + fileHandle.getFile().getPath() + " is locked and cannot be opened.");
						Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.fileislocked");
						return 2;
					}
					catch (JstCauseException f)
					{
						log.error("File " + fileHandle.getFile().getPath() + " cannot be opened.", f);
						Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.general");
						return 2;
					}
				}

				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				String timestamp = sdf.format(new Date(autosaveFile.lastModified()));

				int retVal = 0;
				// When a password is cached, no question is asked. retVal stays 0, so the autosave
				// is restored.
				if (fileHandle.getCachedPassword() != null)
				{
				}
				else
				{
					retVal = Dialogs.showOptionDialog(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.autosave", new String[]{ timestamp }, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, Integer.valueOf(0), null, null, null, null);
					// Only options 0 (restore) and 1 (load normally) go on. Any other result
					// aborts with 2.
					if (!(retVal == 0 || retVal == 1))
					{
						return 2;
					}
				}
				if (retVal == 0)
				{
					// The autosave file is loaded into the same document. Its password and cipher
					// are then carried over to the original handle.
					FileHandle restoreFile = new FileHandle(autosaveFile, false);
					restoreFile.setDocument(fileHandle.getDocument());
					if (offerAutosaveRestore(restoreFile))
					{
						fileHandle.setPassword(restoreFile.getPassword());
						fileHandle.setCipher(restoreFile.getCipher());
						restoreFile.discard();
						// the autosave holds the data only: the attachments are those kept beside the file
						if (!fileHandle.isNew()) DefaultFileSaver.findAttachments(fileHandle, fileHandle.getFile());
						// The document is marked changed, so the restored content still has to be
						// saved to the real file.
						fileHandle.getDocument().setChanged();
				        fileHandle.getDocument().setDirty(true);
				        // New documents have no file to add to the last-used list.
				        if (!fileHandle.isNew()) lastUsedFiles.attach(storage, fileHandle);
				        return 0;
					}
					else
					{
						return 2;
					}
				}
			}
		}
		return 1;
	}
    
	/**
	 * Loads a document from file. If the filehandle is new, a filechooser is shown.
	 * @param fileHandle A filehandle, where the document will be stored to.
	 * @return If successful, true is returned. If something goes wrong, an error is shown an false is returned.
	 */
	public boolean offerAutosaveRestore(FileHandle fileHandle)
	{
	    try
	    {
	        File file;

	        //
	        // Wenn das Objekt noch nicht im Direktzugriff
	        // gehalten wird, so muss die Datei vorher geöffnet
	        // werden.
	        //
	        if (fileHandle.isNew())
	        {
	        	// Repeats until the user picks an existing file or cancels.
	        	while(true)
	        	{
		            file = chooseLoadFile();
		            if (file == null) return false;
		            
		            if (file.exists())
		            {
		    	        fileHandle.setFile(file);
		    	        // an existing file: its own autosave is looked for, not that of a new return
		    	        fileHandle.setNew(false);
		    	        break;
		            }
		            else
		            {
		            	Dialogs.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.filenotfound", new String[]{file.getName()});
		            }
	        	}
	        }
	        
			// Wenn eine Autosave-Datei existiert, deren Wiederherstellung anbieten
	        File autosaveFile = getAutosaveFile(fileHandle);
	        if (autosaveFile != null)
			{
		        // Result 1 falls through to a normal load of the file.
		        int checkFileStateInt = checkFileState(fileHandle);
		    	if (checkFileStateInt == 0) return true;
		    	else if (checkFileStateInt == 2) return false;
			}
	        
	        
	        log.info("Attempting to load file " + fileHandle.getFile().getPath());

	        // The first load tries without a prompt. The password dialog is shown only while
	        // loadAttempts > 1, so 4 gives up to three password entries. After the fourth failure
	        // the exception is rethrown.
	        int loadAttempts = 4;
	        boolean wrongPwEntered = false;

	        while(loadAttempts > 0)
	        {
	            try
	            {
		            lockHandler.load(fileHandle, format);
		        	// Setting the counter to 0 ends the loop after a successful load.
		        	loadAttempts = 0;
	            }
	            catch(JstCauseException f)
	            {
	        		if(f.getCause() instanceof PasswordException)
	        		{

			        	if(loadAttempts == 4) log.info("File is password protected");
			        	
		        		// The wrong-password error is shown only from the second failure on. The
		        		// first failure only means the file needs a password.
		        		if (wrongPwEntered)
		        		{
		        			Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.wrongpassword");
		        		}

	        			wrongPwEntered = true;
	        			
	        			// 128 is not 1, so without a dialog the exception is rethrown.
	        			int dialgoResult = 128;
	        			
			        	if(loadAttempts > 1)
			        	{			        		
			        		PasswordDialog d = new PasswordDialog(JfwApplication.thisApp.getMainFrame(), fileHandle);
			        		dialgoResult = d.showDialog();
			        		d.close();
			        	}
					
		        		loadAttempts--;
		        		if(dialgoResult != PasswordDialog.OK || loadAttempts == 0)
		        		{
		        			throw f;
		        		}
	        		}
	        		else
	        		{
	        			throw f;
	        		}
	        	}
	        }
	        
	        fileHandle.getDocument().clearChanged();

	        // Wenn es sich um eine Autosave oder temporäre Datei handelt, diese nicht den LastusedFiles anfügen
	        if(!(fileHandle.getFile().getName().toLowerCase().endsWith(".autosave") ||
	           (fileHandle.getFile().getName().startsWith("~") && 
	                   fileHandle.getFile().getName().toLowerCase().endsWith(".sav"))))
	        {
	        	lastUsedFiles.attach(storage, fileHandle);
	        }

	        if (fileHandle.isReadOnly())
	        {
	            Dialogs.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.fileisreadonly");
	        }
	        log.info("Successfully loaded file " + fileHandle.getFile().getPath());
	        return true;
	    }
	    catch (JfwException e)
	    {
	    	if (e instanceof FileFormatException)
	        {
	    		Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.fileformat");
	        }
	    	else if (e instanceof FileLockedException)
	        {
	    		Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.fileislocked");
	        }
	    	else
			{
		        // A wrong password has already been reported in the loop, so it is only logged
		        // here.
		        if(e.getCause() instanceof PasswordException) // Falsches Passwort eingegeben, Fehler von oben
				{
			        log.error("Wrong Password entered, File cannot be loaded.");
				}
		        else if(e.getCause() instanceof FileNotFoundException)
				{
			        Dialogs.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.filenotfound", new String[]{fileHandle.getFile().getName()});
				}
				else
				{
					Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.load.general");
				}
			}
	    }

	    return false;
	}
    
	/**
	 * Delete the file of the given filehandle. The filehandle itself will not be deleted.
	 * @param fileHandle A filehandle with a filename as target for delete.
	 * @return If successful true is returned. If something goes wrong, an error is shown an false is returned.
	 */
	public boolean delete(FileHandle fileHandle)
	{
		boolean updateStarted = false;

	    try
	    {
	        if (fileHandle.isNew())
	        {
	            File file = chooseDeleteFile();
	            if (file == null) return false;

	            fileHandle.setFile(file);
	        }

	        // Security question: Do you really want to delete?
			int result = Dialogs.showOptionDialog(null, JfwApplication.thisApp.getResources(), "jastine.persistence.file.delete.oktodelete", new Object[]{ fileHandle.getFile().getAbsolutePath() }, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, Integer.valueOf(1), null, null, null, null);
			if(result != JOptionPane.YES_OPTION)
	        {
	            return false;
	        }

	        // A delete is begun only when fileOperations reports a lock, and updateStarted makes
	        // sure only that delete is rolled back.
	        if (fileOperations.isLocked())
	        {
	            fileOperations.beginDelete();
	            updateStarted = true;
	        }

	        // File.delete signals failure by returning false, not by throwing, so the rollback is
	        // repeated here.
	        if (!fileHandle.getFile().delete())
	        {
	        	Dialogs.showError(null, JfwApplication.thisApp.getResources(), "jastine.persistence.file.delete.general");
	            if (updateStarted)
	            {
	                try
	                {
	                	fileOperations.rollbackDelete();
	                }
	                catch (PersistenceException e)
	                {
	                }
	            }
	            return false;
	        }

	        // The last-used provider and the autosaver are told only after the file is gone.
	        lastUsedFiles.registerFile(fileHandle);
	        JstAutoFileSaver.getInstance().fileDiscarded(fileHandle);

	        return true;
	    }
	    catch (JfwException e)
	    {
	        // On an exception the handle is reset, including any file chosen above.
	        fileHandle.reset();

	        if (updateStarted)
	        {
	            try
	            {
	            	 fileOperations.rollbackDelete();
	            }
	            catch (PersistenceException pe)
	            {
	            }
	        }

	        if(e instanceof PersistenceException)
	        {
	        	showError((PersistenceException)e);
	        }
	        else if (e instanceof FileLockedException)
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.delete.fileislocked");
	        }
	        else if (e instanceof FileReadOnlyException)
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getResources(), "jastine.persistence.file.delete.fileisreadonly");
	        }
	    }
	    return false;
	}
    
	/**
	 * Checks if the file operations are available. If not, an error is shown.
	 * @return If everything is ok, true is returned, else false.
	 */
	public boolean checkFileState()
	{
	    try
	    {
	        // When operations are not available, an error dialog is shown and false is returned.
	        if (fileOperations.isAvailable()) return true;

	        if (fileOperations.isLocked())
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getResources(), PersistenceException.MSG_LOCKED, new Object[]{Integer.valueOf(fileOperations.getErrorCode())});
	        }
	        else
	        {
	        	Dialogs.showError(JfwApplication.thisApp.getResources(), PersistenceException.MSG_NOT_AVAILABLE, new Object[]{Integer.valueOf(fileOperations.getErrorCode())});
	        }

	    }
	    catch (PersistenceException e)
	    {
	        showError(e);
	    }

	    return false;
	}
    
	private File chooseSaveFile(FileHandle fileHandle) throws JstCauseException
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setDialogType(FileChooser.SAVE_DIALOG);
		fileChooser.setCurrentDirectory(new File(Settings.getInstance().getString("_SaveDir")));

        fileChooser.setFileFilter(new ExtensionFileFilter(storage.getExtension(), storage.getDescription()));
		if (fileFilter != null) fileChooser.addChoosableFileFilter(fileFilter);
		fileChooser.setMultiSelectionEnabled(false);

		fileChooser.setSelectedFile(FileNames.toFile(storage.getDefaultName(fileHandle)));

		fileChooser.setButtonOptions(FileChooser.CONFIRM_OVERWRITE);

        int retVal = fileChooser.showDialog(null, null);
		if (retVal == FileChooser.APPROVE_OPTION)
		{
		    String path = fileChooser.getSelectedFile().getAbsolutePath();
			// The extension is compared case-insensitively. With extension "xml", "a.XML" is kept
			// and "a" becomes "a.xml".
			if (!path.toLowerCase().endsWith("." + storage.getExtension().toLowerCase()))
			{
                path += "." + storage.getExtension();
			}
			return new File(path);
		}
		else if (retVal == FileChooser.CANCEL_OPTION)
		{
			return null;
		}
		else if (retVal == FileChooser.ERROR_OPTION)
		{
		    // Error and unknown return codes are thrown rather than treated as a cancel.
		    String msg = "Filechooser returned ERROR_OPTION";
		    log.warn(msg);
			throw new JstCauseException(msg);
		}
		else
		{
		    String msg = "Filechooser returned unknown retVal: " + retVal;
		    log.warn(msg);
			throw new JstCauseException(msg);
		}
	}

	/**
	 * No extension is appended here. offerAutosaveRestore checks that the chosen file exists.
	 */
	private File chooseLoadFile() throws JfwException
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setDialogType(FileChooser.OPEN_DIALOG);
		fileChooser.setCurrentDirectory(new File(Settings.getInstance().getString("_SaveDir")));

        fileChooser.setFileFilter(new ExtensionFileFilter(storage.getExtension(), storage.getDescription()));
		if (fileFilter != null) fileChooser.addChoosableFileFilter(fileFilter);

		fileChooser.setMultiSelectionEnabled(false);

        int retVal = fileChooser.showDialog(null, null);
		if (retVal == FileChooser.APPROVE_OPTION)
		{
			return fileChooser.getSelectedFile();
		}
		else if (retVal == FileChooser.CANCEL_OPTION)
		{
			return null;
		}
		else if (retVal == FileChooser.ERROR_OPTION)
		{
		    String msg = "Filechooser returned ERROR_OPTION";
		    log.warn(msg);
			throw new JstCauseException(msg);
		}
		else
		{
		    String msg = "Filechooser returned unknown retVal: " + retVal;
		    log.warn(msg);
			throw new JstCauseException(msg);
		}
	}
	
	private File chooseDeleteFile() throws JfwException
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setDialogType(FileChooser.CUSTOM_DIALOG);
		fileChooser.setApproveButtonText(Localization.getInstance().getText("jastine.persistence.filechooser.delete"));
		fileChooser.setCurrentDirectory(new File(Settings.getInstance().getString("_SaveDir")));

		fileChooser.setFileFilter(new ExtensionFileFilter(storage.getExtension(), storage.getDescription()));
		if (fileFilter != null) fileChooser.addChoosableFileFilter(fileFilter);
		fileChooser.setMultiSelectionEnabled(false);

        int retVal = fileChooser.showDialog(null, null);
		if (retVal == FileChooser.APPROVE_OPTION)
		{
			return fileChooser.getSelectedFile();
		}
		else if (retVal == FileChooser.CANCEL_OPTION)
		{
			return null;
		}
		else if (retVal == FileChooser.ERROR_OPTION)
		{
		    String msg = "Filechooser returned ERROR_OPTION";
		    log.warn(msg);
			throw new JstCauseException(msg);
		}
		else
		{
		    String msg = "Filechooser returned unknown retVal: " + retVal;
		    log.warn(msg);
			throw new JstCauseException(msg);
		}
	}
	
	/**
	 * If a PersistenceException occurs, it is visualized, using this method.
	 * @param e The PersistenceException to be shown.
	 */
	public void showError(PersistenceException e)
	{
	    // The message for a FileStateException depends on whether the operations are read-only.
	    if (e instanceof PersistenceException.FileStateException)
	    {
	        if (fileOperations.isReadOnly())
	        {
	        	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_FILE_STATE_READONLY);
	        }
	        else
	        {
	        	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_FILE_STATE);
	        }
	    }
	    else if (e instanceof PersistenceException.SaveFailedException)
	    {
	    	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_SAVE_FAILED);
	    }
	    else if (e instanceof PersistenceException.LockException)
	    {
	    	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_LOCK_FAILED);
	    }
	    else if (e instanceof PersistenceException.AccessException)
	    {
	    	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_SAVE_FAILED);
	    }
	    else if (e instanceof PersistenceException.ConflictException)
	    {
	    	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_GENERAL);
	    }
	    else if (e instanceof PersistenceException.FormatException)
	    {
	    	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_GENERAL);
	    }
	    else
	    {
	    	Dialogs.showMessage(JfwApplication.thisApp.getResources(), PersistenceException.MSG_GENERAL);
	    }
	}
}
