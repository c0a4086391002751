package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jastine.persistence.SaveContext;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Terminable;
import ch.talterio.jfw.crypto.PasswordCipherStream;
import ch.talterio.jfw.event.DirtyListener;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.thread.JfwThread;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Container;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class is used to implement an autosave mechanism.
 * <p>
 * The autosave interval is given in minutes. If it is set to 0, the autosave is disabled.
 *
 * <p>
 * This class is realized as a singleton, so one and only one autosave can be started.
 *
 */
class JstAutoFileSaver implements Terminable, DirtyListener
{
  final static Logger LOG = Logger.getLogger( "jastine.persistence.file.JstAutoFileSaver" );

  final static String AUTOSAVE_FOLDER = "autosave";
  final static String AUTOSAVE_SUFFIX = ".autosave";
  final static String TEMP_SUFFIX = ".tmp";
  final static String PERSISTENT_SUFFIX = ".persistent";

  // String constants for messages used in internal dialogs
  final static String AUTOSAVE_MSG_CORRUPT = "jastine.persistence.file.autosave.corrupt";
  final static String AUTOSAVE_MSG_REPAIRED = "jastine.persistence.file.autosave.repaired";

  // singleton instance, because there cannot be two active autosaves
  private static JstAutoFileSaver instance = null;

  private JfwThread autosaveThread = null;
  private int interval = 0;
  private boolean saved = false;
  private ReentrantLock lock = new ReentrantLock();
  private boolean started = false;



  private File file = null;
  private FileHandle activeFile = null;
  private File autosaveFolder = null;
  private boolean dirty = false;
  private AutosaveStore store = null;

  /**
   * Constructor.
   */
  private JstAutoFileSaver()
  {
    // hidden
  }

  /**
   * @return The singleton Instance of this class.
   */
  static synchronized JstAutoFileSaver getInstance()
  {
    if ( instance == null )
      instance = new JstAutoFileSaver();
    return instance;
  }

  /**
   * Retrieve the AutosaveStore instance.
   * <p>
   * This method only exists so we have a central location to create the AutosaveStore
   * instance with lazy initialization.
   *
   * @return An AutosaveStore instance.
   */
  private AutosaveStore getStore()
  {
    if ( store == null )
      store = new AutosaveStore();
    return store;
  }

  /**
   * Set the interval in minutes.
   *
   * If the interval is Zero, the autosave thread will stop.
   *
   * @param minutes The new Interval in minutes.
   */
  synchronized void setInterval( int minutes )
  {
    if ( minutes >= 0 )
    {
      interval = minutes;
      LOG.info( "Setting new autosave interval of "+interval+" minutes." );
      // Setting an interval of 0 stops a running thread. Setting a positive interval does not
      // start one, which needs a separate call to start().
      if ( interval == 0 && isThreadAlive() )
        stopThread();
    }
    else
      throw new IllegalArgumentException( "Interval must be >= 0." );
  }

  /**
   * Get the current interval.
   *
   * @return The interval currently in use.
   */
  synchronized int getInterval()
  {
    return interval;
  }

  /**
   * Return the path to always the same autosave directory.
   *
   * @return A File referencing the autosave folder.
   */
  File getAutosaveFolder()
  {
    if ( autosaveFolder == null )
    {
      autosaveFolder = new File(Localization.getInstance().
                                             getDataDirectory(), AUTOSAVE_FOLDER );

      // check if this folder exists
      if ( ! autosaveFolder.exists() )
      {
        // If the folder cannot be created, the field is reset to null, so every later call tries
        // to create it again. In the meantime, autosaving stays disabled.
        if ( ! autosaveFolder.mkdirs() )
        {
          LOG.error( "Could not create autosave folder "+autosaveFolder.getAbsolutePath()+". Autosaving will not be "+
                     "available." );
          autosaveFolder = null;
        }
      }
    }
    return autosaveFolder;
  }

  /**
   * Prepare and start the autosave process.
   * <p>
   * Basically, this method will create and start an internal thread, executing the Runnable-class defined inside.
   * <p>
   * The thread will sleep until the interval is over, then it will invoke the autosave() method. This process will be
   * repeated until the thread is stopped.
   *
   * @return True if the thread was started, false if not. False will also be returned if the thread was started before.
   */
  synchronized boolean start()
  {
    boolean result = false;

    // An interval of 0 or a missing folder prevents the thread from starting.
    if ( ! isThreadAlive()
         &&
         getInterval() != 0
         &&
         getAutosaveFolder() != null )
    {
      if ( getAutosaveFolder() != null )
      {
        // see if autosaving broke earlier session
        String jarPath = Localization.getInstance().
                                     getProperties().
                                     getString( PubDefaultProperties.AUTOSAVER_CORRUPT_STERK_PATH );
        String autosavePath = Localization.getInstance().
                                           getProperties().
                                           getString( PubDefaultProperties.AUTOSAVER_CONSISTENT_AUTOSAVE_PATH );
        // A non-empty path means checkConsistency() in an earlier session could not restore a
        // corrupted tax file. It recorded that path together with its persistent autosave, and the
        // repair is retried here before the folder is cleaned.
        if ( StringUtils.isNotEmpty( jarPath ) )
        {
          // copy consistent data from autosave to the corrupted file
          JfwFile source = new JfwFile( autosavePath );
          JfwFile target = new JfwFile( jarPath );

          int copyResult = source.copyTo( target, true, true );
          if ( copyResult == JfwFile.COPY_OK )
          {
            LOG.info( target.getAbsolutePath()+" was successfully repaired from "+source.getAbsolutePath()+"." );
            // allow cleaning up the folder again
            new File( getAutosaveFolder(), "DoNotDelete" ).delete();
            // inform the user
            Dialogs.showMessage( JfwApplication.thisApp.getMainWindow(),
                                       JfwApplication.thisApp.getResources(),
                                       AUTOSAVE_MSG_REPAIRED,
                                       new String[] { jarPath } );
          }
          else
          {
            LOG.error( "Copy from "+source.getAbsolutePath()+" to "+target.getAbsolutePath()+
                       " failed with error "+copyResult );

            // inform the user
            Dialogs.showMessage( JfwApplication.thisApp.getMainWindow(),
                                       JfwApplication.thisApp.getResources(),
                                       AUTOSAVE_MSG_CORRUPT,
                                       new String[] { jarPath, autosavePath } );
          }
        }
      } // if folder exists

      // clean up the autosave folder
      cleanUpFolder();

      Runnable run = new Runnable() {
        @Override
        public void run() {
          while( ! Thread.interrupted() )
          {
            try
            {
              // sleep
              Thread.sleep( getInstance().getInterval() * 1000 * 60 );
              
              // skip the autosave while a file is being loaded
              synchronized (JstAutoFileSaver.this) {
                // No autosave is attempted while TaxManager reports that it is loading. The thread
                // simply sleeps for another full interval.
                if( ! TaxManager.getInstance().isLoading() )
              {
                boolean gotLock = false;

                // Attention, tryLock works in JVM 1.5+ only!
                while( ! gotLock )
                {
                  // This only probes whether an autosave is in progress. The lock is released
                  // immediately, and the real acquisition happens inside the autosave runnable.
                  synchronized( lock ) // avoid concurrent access of lock object
                  {
                    gotLock = lock.tryLock();
                    if ( gotLock )
                      lock.unlock();
                  }
                  if( gotLock )
                  {
                    // The dirty flag is read here, while synchronized on this instance. A clean
                    // file makes autosave() return without saving, and that still ends the retry
                    // loop.
                    getInstance().autosave( dirty, false );
                  }
                  else
                  {
                    try
                    {
                      // sleep half a second
                      Thread.sleep( 500 );
                    }
                    catch( InterruptedException ex ) // interrupted during sleep-call
                    {
                      // The interrupt flag is restored so that the outer loop condition sees it
                      // and stops the thread after this pass.
                      Thread.currentThread().interrupt();
                    }
                  }
                }
              }
            } // synchronize
          } // catch
          catch( InterruptedException ex )
          {
            Thread.currentThread().interrupt();
          }
        }
        }
      };

      autosaveThread = new JfwThread( run, "Jastine Auto-Filesaver" );
      autosaveThread.start();

      LOG.info( "Jastine Auto-Filesaver started with "+ getInterval() +" minutes interval." );

      result = true;
    }

    // Registration for termination depends only on the folder existing and happens at most once.
    // The started flag is therefore true even when the thread is not running, because the interval
    // is 0.
    if( getAutosaveFolder() != null )
    {
      // register this instance for termination
      if( ! isStarted() )
      {
        JfwApplication.thisApp.registerTerminable( this, 1000 );
        started = true;
      }
    }

    return result;
  }

  /**
   * This method should be used to terminate this instance once and for all.
   * <p>
   * Besides stopping the internal thread, the singleton instance is set to null, so another call to getInstance()
   * would create a fresh instance.
   *
   * @return True if it worked.
   */
  public synchronized boolean terminate()
  {
    if ( isThreadAlive() )
    {
      // A final forced save is made before the thread stops, so changes made since the last
      // interval are written.
      autosave( dirty, true );

      // stop thread
      stopThread();
    }

    // unregister this instance
    JfwApplication.thisApp.unregisterTerminable( this );

    // After this, getInstance() creates a new instance with started false. Calls on this discarded
    // instance keep working on its own fields.
    instance = null; // release memory and allow gc to do its work

    LOG.info( "Jastine Auto-Filesaver terminated completely. Instance will be discarded." );

    return true;
  }

  /**
   * This method should be used if the thread should be terminated without destroying the instance.
   */
  synchronized void stopThread()
  {
    if ( isThreadAlive() )
    {
      // Waiting is retried until the thread has ended. Each InterruptedException re-sets the
      // current thread's interrupt flag before the next attempt.
      do
      {
        autosaveThread.interrupt();
        try
        {
          LOG.info("Autosaving interrupted. Joining Autosave-Thread...");
          // wait() releases this monitor, so the thread can finish a pass that needs it
          while ( autosaveThread.isAlive() )
            wait( 100 );
          break; // loop
        }
        catch ( InterruptedException ex )
        {
          LOG.warn( "Thread was interrupted while waiting for Jastine Auto-Filesaver to terminate. Will try again to "+
        		  "stop it." );
          Thread.currentThread().interrupt();
        }
      }
      while ( true );
      autosaveThread = null;

      LOG.info( "Jastine Auto-Filesaver stopped. Can be started again if needed." );
    }
  }

  /**
   * Test if the thread is alive.
   *
   * @return true if the thread isAlive();
   */
  synchronized boolean isThreadAlive()
  {
    return autosaveThread != null && autosaveThread.isAlive();
  }

  /**
   * Return is the thread was started already.
   *
   * @return true if it was started before.
   */
  synchronized boolean isStarted()
  {
    return started;
  }


  /**
   * Clean up the autosave folder.
   * <p>
   * This method keeps only a certain amount of files in this directory. Both the files and their persistent copies are
   * deleted! Everything else is left untouched. If there are no autosave files, the method is successful. If it fails
   * to delete some of the files, it is simply ignored. Deletion will be retried at the next call of this method.
   * <p>
   * More precisely, this method:
   * <ol>
   * <li> - Does nothing if the file DoNotDelete is in the autosave folder.
   * <li> - retrieves the number of files to keep
   * <li> - builds a list of all the autosave files in this folder
   * <li> - adds all that are not in the store to another list (because these might be still active)
   * <li> - sorts the second list by last modification date, newest first
   * <li> - deletes all but the n newest files of that list
   * </ol>
   */
  synchronized void cleanUpFolder()
  {
    // first check if file exists which indicates damage we can't fix
    if ( getAutosaveFolder() != null && new File( getAutosaveFolder(), "DoNotDelete" ).exists() )
    {
      LOG.warn( "Will not clean up autosave folder. DoNotDelete File detected." );
      return;
    }

    // remove paths if not yet done
    Localization.getInstance().
                              getProperties().
                              remove( PubDefaultProperties.AUTOSAVER_CORRUPT_STERK_PATH );
    Localization.getInstance().
                              getProperties().
                              remove( PubDefaultProperties.AUTOSAVER_CONSISTENT_AUTOSAVE_PATH );

    // 1) retrieve the number of backups to keep
    int keep = Localization.getInstance().
                                     getProperties().
                                     getInt( PubDefaultProperties.AUTOSAVER_FILES_TO_KEEP );

    // 2) make a list of all the files we can find
    File[]       files = getAutosaveFolder().listFiles( new FileFilter() {

      @Override
      public boolean accept( File pathname )
      {
        String name = pathname.getName();
        if ( name.startsWith( "jst" ) && name.endsWith( AUTOSAVE_SUFFIX ) )
          return true;
        return false;
      }

    } );

    // With at most keep autosave files, there is nothing to delete. A negative or zero keep value
    // lets every file reach the deletion step.
    if ( files.length <= keep)
    {
      return;
    }

    ArrayList<File>        remaining = new ArrayList<File>();

    try
    {
      // 3) add files not in the store
      List<File> ignore = getStore().getAutosaveFiles();

      for ( File file : files )
      {
        if ( ! ignore.contains( file ) )
          remaining.add( file );
      }

      if ( remaining.size() <= keep)
      {
        return;
      }

      // 4) sort remaining
      Collections.sort( remaining, new Comparator<File>() {

        @Override
        public int compare( File o1, File o2 )
        {
          // Newest first, so the files at index keep and above are the oldest. For example, with
          // keep = 3 and five remaining files, indices 3 and 4 are deleted.
          return Long.valueOf( o2.lastModified() ).compareTo( Long.valueOf( o1.lastModified() ) );
        }

      } );

      // 5) clean up
      for ( File file : remaining )
      {
        if ( remaining.indexOf( file ) >= keep )
        {
          LOG.info( "Cleaning autosave folder. Deleting "+file.getName() );

          file.delete();

          // delete persistent autosave as well
          File persistent = new File( file.getAbsolutePath() + PERSISTENT_SUFFIX );
          if ( persistent.exists() )
          {
            // clean out the persistent autosave as well
            LOG.info( "Cleaning autosave folder. Deleting "+persistent.getName() );
            persistent.delete();
          }
        }
      }
    }
    catch ( AutosaveException ex )
    {
      // can happen if autosave.properties is corrupted
      LOG.warn( "Cannot clean up autosave folder due to a previous exception regarding autosave.properties" );
    }
  }

  /**
   * Try to save a file exclusively.
   * <p>
   * Waits until no other autosave holds the lock, then forces an autosave of the active file.
   */
  synchronized void saveWhenUnlocked()
  {
    boolean haveLock = false;

    // Attention, tryLock works in JVM 1.5+ only!
    do
    {
      synchronized( lock ) // avoid concurrent access of lock object
      {
        // This uses the same probe as the interval loop. It waits until no autosave is in
        // progress, then forces a save whether or not the file is dirty.
        haveLock = lock.tryLock();
        if ( haveLock )
          lock.unlock();
      }
      if ( haveLock )
      {
        autosave( true, true );
      }
      else
      {
      	try
      	{
      	  // sleep half a second
      	  Thread.sleep( 500 );
      	}
      	catch ( InterruptedException ex ) // interrupted during sleep-call
      	{
          Thread.currentThread().interrupt();
      	}
      }
    }
    while ( ! haveLock );
  }

  /**
   * @return The current tax handle.
   */
  synchronized FileHandle getActiveFile()
  {
    // Before start() has registered this instance, no active file is reported, even if one was
    // set.
    if ( isStarted() )
      return activeFile;
    else
      return null;
  }

  /**
   * Gets the autosaved file for a saved tax file.
   * <p>
   * If the argument is null or a new tax file, the method returns the autosaved file for a new tax file.
   * <p>
   * The returned file is
   * <ol>
   * <li> not null, if the autosaved file exists
   * <li> not null, if only the temp file of the autosaved file exists
   * <li> <code>null</code> in all other cases (might be because of an exception, but it doesn't matter as well because
   *    we can't cope with it anyway)
   * </ol>
   *
   * @param fileHandle The handle of the original tax file on which we are interested. If null than the new tax file is
   * assumed.
   * @return An autosaved file for the parameter file or null.
   */
  synchronized File findAutosavedFile( FileHandle fileHandle )
  {
    File result = null;

    if ( isStarted() )
    {
      try
      {
        // check the argument
        File autosaved = getStore().getAutosaveFile(  ( fileHandle != null && ! fileHandle.isNew() ) ? fileHandle.getFile() : null );
        
        boolean gotFile = autosaved != null;

        gotFile = gotFile && autosaved.exists();

        // The main autosave file may be missing when a save was interrupted after the old file was
        // deleted but before the temp file was renamed. The temp file then holds the latest data.
        if ( ! gotFile && autosaved != null )
        {
          // check the temp file
          autosaved = new File( autosaved.getAbsolutePath() + TEMP_SUFFIX );
          gotFile = autosaved.exists();
        }

        if ( gotFile )
          result = autosaved;
      }
      catch ( AutosaveException ex )
      {
        LOG.error( "Cannot check for existing autosaved file." );
        result = null;
      }
    }

    return result;
  }

  /**
   * Check the consistency of the tax file and its persistent autosave.
   * <p>
   * If there is no persistent autosave or the file was opened again, nothing is checked.
   * <p>
   * Otherwise the hashes of both files are compared. If they differ, the tax file is copied from the persistent
   * autosave. If that copy fails, a DoNotDelete file is created so the autosave folder won't be cleaned up anymore,
   * and the paths of both files are stored in the properties.
   *
   */
  synchronized void checkConsistency()
  {
    File   autosaveFile = null;
    JfwFile   persistentSaved = null;

    try
    {
      // The current file name is used as the store key, so a new, never-saved tax file looks up
      // the entry stored under null.
      autosaveFile = getStore().getAutosaveFile( file );
      if ( autosaveFile != null )
        persistentSaved = new JfwFile( autosaveFile.getAbsolutePath() + PERSISTENT_SUFFIX );

      if ( persistentSaved == null || ! persistentSaved.exists() )
      {
        LOG.info( "Steuererklärung "+( file == null ? "<new File>" : file.getAbsolutePath() )+
                  " was never saved. Leaving consistencyCheck() away." );
        // file was never saved so it is consistent
        return;
      }

      // A reopened file is not compared, so only a file saved during this activation is checked
      // against its persistent autosave.
      if ( activeFile.isReopened() )
      {
        // opened again, so consistent
        LOG.info( "Steuererklärung "+( file == null ? "<new File>" : file.getAbsolutePath() )+
                  " was opened again. Leaving consistencyCheck() away." );
        return;
      }

      // compare files
      JfwFile hbuFile = new JfwFile( activeFile.getFile() );

      if ( ! filesEqual( hbuFile, persistentSaved ) )
      {
        // first copy from persistent autosave
        LOG.error( "Saved Steuererklärung "+file.getAbsolutePath()+" is corrupted. Trying to copy from "+
                   persistentSaved.getAbsolutePath() );

        // The persistent autosave overwrites the tax file on disk. A result of 0 means success,
        // and any other value is an error code.
        int result = persistentSaved.copyTo( hbuFile, true, true );

        if ( result != JfwFile.COPY_OK )
        {
          LOG.error( "Copy from "+persistentSaved.getAbsolutePath()+" to "+file.getAbsolutePath()+
                     " failed with error "+result );

          // create warning file to escape autosave process
          new File( getAutosaveFolder(), "DoNotDelete" ).createNewFile();

          // create properties
          Localization.getInstance().
                                   getProperties().
                                   setString(
                                   PubDefaultProperties.AUTOSAVER_CORRUPT_STERK_PATH,
                                   file.getAbsolutePath() );
          Localization.getInstance().
                                   getProperties().
                                   setString(
                                   PubDefaultProperties.AUTOSAVER_CONSISTENT_AUTOSAVE_PATH,
                                   persistentSaved.getAbsolutePath() );
        }
        else
          LOG.info( "File is now consistent again after copy. "+file.getAbsolutePath() );
      }
      else
      {
        LOG.info( "File is consistent. "+file.getAbsolutePath() );
      }
    }
    catch ( AutosaveException ex )
    {
      LOG.error( "Could not check consistency of "+( file == null ? "<new File>" : file.getAbsolutePath() )+
                 " because getAutosavedFile() failed." );
    }
    catch ( Exception ex )
    {
      LOG.error( "Exception while comparing files for consistency-check.", ex );
    }
  }

  /**
   * Check if two files are the same.
   * <p>
   * The MD5 hashes over the decrypted contents of both files are compared. If the check abnormally fails, false is
   * returned.
   *
   * @param consistent The right file.
   * @param persistent The redundant file.
   * @return True if the two files are the same.
   */
  private boolean filesEqual( JfwFile consistent, JfwFile persistent )
  {
    try
    {
      byte[] hash1 = computeHash( consistent );
      byte[] hash2 = computeHash( persistent );
      
      // The digests are taken over the decrypted contents, so files that differ only in encrypted
      // bytes still compare as equal.
      return MessageDigest.isEqual( hash1, hash2 );
    }
    catch ( Exception ex )
    {
      LOG.error( "Comparing failed due to an Exception.", ex );
    }

    return false;
  }

  /**
   * Compute the hash over a file.
   * @param file The file to hash.
   * @return A byte array or null.
   */
  private byte[] computeHash( JfwFile file )
  {
    DecryptedStream     in = null;
    PasswordCipherStream    cypher = null;
    FileInputStream         fin = null;
    MessageDigest   md5 = null;

    try
    {
      md5 = MessageDigest.getInstance( "MD5" );
      fin = new FileInputStream( file );
      // Both files are read through the same cipher password, so their plaintext is hashed and not
      // the raw file bytes.
      cypher = new PasswordCipherStream( fin, "<encryption-password>" );
      in = new DecryptedStream( cypher );

      byte[] buffer = new byte[4096];
      int    bytesRead = 0;
      // The end of the stream is signalled by -1. Zero-length reads keep the loop going without
      // adding to the digest.
      while ( bytesRead > -1 )
      {
        bytesRead = in.read( buffer );
        if ( bytesRead > -1 )
          md5.update( buffer, 0, bytesRead );
      }
    }
    catch ( Exception ex )
    {
      LOG.error( "Cannot calculate hash over file: "+file.getAbsolutePath(), ex );
      return null;
    }
    finally
    {
      // Each stream is closed separately and its failures are ignored, so one failed close does
      // not skip the others. This also covers streams left null when opening failed.
      try
      {
        in.close();
      }
      catch ( Exception ex )
      {
      }
      try
      {
        cypher.close();
      }
      catch ( Exception ex )
      {
      }
      try
      {
        fin.close();
      }
      catch ( Exception ex )
      {
      }
    }

    return md5.digest();
  }

  /**
   * A tax file is now inactive and the necessary clean-up actions are taken.
   * <p/>
   * In particular:
   * <ol>
   * <li> the consistency of the file is checked
   * <li> the listener is unregistered and the autosaved file is removed
   * <li> the active file is reset
   * </ol>
   * <p/>
   * If the handle does not match the active file, this method logs an error. In development mode the application
   * is stopped.
   */
  synchronized void fileDeactivated( FileHandle aFileHandle )
  {
    if ( isStarted() )
    {
      // This is reached when the handle is null, when nothing is active, or when a different
      // handle is given. Outside development mode, the cleanup below still runs for whatever file
      // is active.
      if ( aFileHandle == null
           ||
           activeFile == null
           ||
           aFileHandle != activeFile )
      {
        LOG.error( "Corrupt calls: Calling fileDeactivated() without a matching file." );
        if ( JfwApplication.thisApp.isRunMode( "develop" ) )
        {
          LOG.fatal( "JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application." );
          JfwApplication.thisApp.exit( 1 );
        }
      }

      // The consistency check must run while activeFile and file are still set, because it reads
      // both.
      checkConsistency();

      LOG.info( "File deactivated: "+( file == null ? "<new File>" : file.getAbsolutePath() ) );

      if ( activeFile != null )
      {
        unregisterListener( activeFile.getModel() );
        // The autosave is removed as the file is deactivated, so the store no longer keeps it from
        // cleanUpFolder().
        removeAutosavedFile( activeFile.getFile() );

        activeFile = null;
        file = null;
      }
    }
  }

  /**
   * A tax file has become active and we need to register listeners.
   *
   */
  synchronized void fileActivated( FileHandle aFileHandle )
  {
  	if ( isStarted() )
  	{
  		// Activating the same handle again is a no-op, so listeners are never registered twice.
  		if ( activeFile == aFileHandle )
  			return; // nothing to do
  				
  		if ( aFileHandle == null )
  			return; // nothing to do
  		
  		if ( activeFile != null )
  		{
  			LOG.error( "Corrupt calls: fileActivated() called but previous file not forgotten! Will forget it now." );
  			if ( JfwApplication.thisApp.isRunMode( "develop" ) )
  			{
  				LOG.fatal( "JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application." );
  				JfwApplication.thisApp.exit( 1 );
  			}
  			
  			// The previous file is deactivated first, which checks its consistency and drops its
  			// autosave before it is replaced.
  			fileDeactivated( activeFile );
  		}
  		
  		activeFile = aFileHandle;
  		// The name is cached separately from the handle because fileSaved() needs the old name to
  		// rename the store entry.
  		file = activeFile.getFile();
  		
  		registerListener( activeFile.getModel() );
  		
  		LOG.info( "File activated: "+(file == null ? "<new File>" : file.getAbsolutePath()) );
  	}
  }



  /**
   * Check an autosaved file for consistency.
   * <p>
   * If for some reason we are not able to read in the file, we return false. So it is easier to handle.
   *
   * @return true if everything is fine.
   */
  synchronized boolean checkAutosavedFile()
  {
    File        autosave = null;
    JfwFile     persistent = null;
    FileHandle  fileHandle = null;

    try
    {
      autosave = getStore().getAutosaveFile( file );
      if ( autosave != null )
      {
        persistent = new JfwFile( autosave.getAbsolutePath() + PERSISTENT_SUFFIX );
        // in a FileHandle
        FileSaver fl = new DefaultFileSaver();
        // Loading the persistent copy through the normal loader is the consistency test. Any load
        // failure surfaces as JstCauseException, and the method returns false.
        fileHandle = new FileHandle( persistent );
        fl.load( fileHandle );
        fileHandle.dispose();

        LOG.info( "File consistency check of "+persistent.getAbsolutePath()+" was successful." );

        return true;
      }
      else
        LOG.error( "File consistency check failed. No autosave-file available for "+
                   ( file == null ? "<new File>" : file.getAbsolutePath() ) );
    }
    catch ( AutosaveException ex )
    {
      LOG.error( "Could not check autosaved file for "+( file == null ? "<new File>" : file.getAbsolutePath() )+
                 " because getAutosavedFile() failed." );
    }
    catch ( JstCauseException ex )
    {
      LOG.error( "Could not check autosaved file for "+autosave.getName()+" / "+
                 ( file == null ? "<new File>" : file.getAbsolutePath() ) );
    }
    finally
    {
      try
      {
        // either file doesn't exist (exception caught) or cyphered file could not have been closed above due to an
        // exception, or every thing is fine
        fileHandle.dispose();
      }
      catch ( Exception ex )
      {
        // ignore
      }
    }

    return false;
  }

  /**
   * The parameter file is now persistent.
   * <p>
   * The autosaved file of the active file is copied to its persistent copy.
   * <p>
   * If the copy fails, the persistent copy is deleted and false is returned.
   * <p>
   * @param aFileHandle A reference to the activated file to make sure everything is ok.
   * @return true if the persistent copy was created.
   */
  synchronized boolean makePersistent( FileHandle aFileHandle )
  {
  	if ( isStarted() )
  	{
  		// A mismatched handle is logged, but only the active handle makes a persistent copy.
  		if ( activeFile == null || aFileHandle != activeFile )
  		{
  			LOG.error( "Corrupt calls: filePersistent() called for an unknown file." );
  			if ( JfwApplication.thisApp.isRunMode( "develop" ) )
  			{
  				LOG.fatal( "JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application." );
  				JfwApplication.thisApp.exit( 1 );
  			}
  		}

  		if( activeFile == aFileHandle )
  		{
  	  	  	JfwFile       sourceBarrel = null;

  	  	  	try
  	  	  	{
  	  	  		sourceBarrel = new JfwFile( getStore().getAutosaveFile( file ) );

  	  	  		// The persistent copy is taken from the autosave file, not from the tax file. It
  	  	  		// is what checkConsistency() later compares against and restores from.
  	  	  		int result = JfwFile.copy( new JfwFile( sourceBarrel ),
  	  	                                   new JfwFile( sourceBarrel.getAbsolutePath() + PERSISTENT_SUFFIX ),
  	  	                                   true,
  	  	                                   true );
  	  	  		if ( result == JfwFile.COPY_OK )
  	  	  		{
  	  	  			LOG.info( "Persistent file "+new JfwFile( sourceBarrel.getAbsolutePath() + PERSISTENT_SUFFIX ).toString()+
  	  	  					" successfully created." );
  	  	  			return true;
  	  	  		}
  	  	  		else
  	  	  		{
  	  	  			LOG.error( "JfwFile.copy() Error "+result+" occurred while making autosaved file persistent for "+
  	  	  					sourceBarrel.getName() +
                         " / "+(file == null ? "<new File>" : file.getAbsolutePath()));
  	  	  		}
  	  	  	}
  	  	  	catch ( AutosaveException ex )
  	  	  	{
  	  	  		LOG.error( "Could not make autosaved file persistent for "+
  	  	  				( file == null ? "<new File>" : file.getAbsolutePath() ) );
  	  	  	}

  	  	  	// This is reached only after a failed copy or a store error. A partial persistent file
  	  	  	// is deleted so it can never be used for a later restore.
  	  	  	if ( sourceBarrel != null )
  	  	  	{
  	  	  		// discard the incomplete persistent copy
  	  	  		new JfwFile( sourceBarrel.getAbsolutePath() + PERSISTENT_SUFFIX ).delete();
  	  	  	}
  	  	}
  	} // if ( isStarted() )
    
    return false;
  }

  /**
   * A file was saved.
   * <p>
   * This method moves the autosave-reference to the new file name and resets the dirty flag.
   */
  synchronized void fileSaved( FileHandle aFileHandle )
  {
  	if ( isStarted() )
  	{
  		// A mismatched handle is reported only while the thread is alive. In every case, only the
  		// active handle is processed.
  		if ( isThreadAlive() && ( activeFile == null || aFileHandle != activeFile ) )
  		{
  			LOG.error( "Corrupt calls: fileSaved() called for an unknown file." );
  			if ( JfwApplication.thisApp.isRunMode( "develop" ) )
  			{
  				LOG.fatal( "JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application." );
  				JfwApplication.thisApp.exit( 1 );
  			}
  		}

  		if( activeFile == aFileHandle )
  		{
  			// move the autosave reference to the new name
  			renameAutosavedFile( file, aFileHandle.getFile() );

  			file = aFileHandle.getFile();

  			// reset autosave-flag
  			markClean();
  		}
  	}
  }

  /**
   * Remove an autosaved file.
   * <p>
   * Removes the autosaved file of the discarded file.
   *
   * @param aFileHandle The discarded file.
   */
  synchronized void fileDiscarded( FileHandle aFileHandle )
  {
  	if ( isStarted() )
  	{
  		// This runs only after start() has registered this instance. The store entry, if any, is
  		// removed for the discarded file's name.
  		removeAutosavedFile( aFileHandle.getFile() );
  	}
  }

  /**
   * Creates an autosave for the current tax file.
   * <p>
   * The following steps are executed:
   * <ol>
   * <li> if there is no autosaved file yet, the file is saved to a new temp file in the autosave folder
   * <li> else the file is saved to the temp file of the existing autosaved file
   * <li> if successful, the new autosaved file is added to the store or the temp file replaces the old autosaved file
   * <li> reset the autosave-flag
   * </ol>
   *
   */
  private synchronized void autosave( final boolean requiresAutosave, boolean forceToAutosave )
  {
    if ( activeFile == null )
    {
      return;
    }

    if ( ! requiresAutosave )
    {
      // no need in autosaving
      return;
    }

    Runnable run = new Runnable()
    {

      @Override
      public void run()
      {
      	// Each autosave is serialized by holding lock for the whole save. The callers that probe
      	// the lock with tryLock and unlock straight away see it as taken while this runnable is
      	// working, so they wait and retry rather than start a second save.
      	synchronized( lock ) // avoid concurrent access of lock object
        {
      		// The file may have been deactivated since this run was queued; then there is nothing to save.
      		if ( activeFile == null )
      			return;
      		// If another save already holds the lock, this run does nothing at all. The dirty flag
      		// stays as it was, so a later tick can still pick up the changes.
      		if ( lock.tryLock() )
          {
	          setSaved( false );
		
	          Container container = null;

	          if ( ! JfwApplication.thisApp.isHeadless() )
	          {
	            // This assumes that the main window is a JFrame. The busy state is shown only when
	            // not headless.
	            container = ((JFrame)JfwApplication.thisApp.getMainWindow()).getContentPane();
	            StringUtils.setBusy( container, true );
	          }

	
	          boolean    newAutosave = false;
	          try
	          {
	            // New files share one store key, null. Saved files are keyed by their path.
	            File   autosave = getStore().getAutosaveFile( activeFile.isNew() ? null : activeFile.getFile() );
	            File   temp = null;
	            File   autosaveFile = null;
	
	            if ( autosave == null )
	            {
	              // create a temp file
	              temp = File.createTempFile( "jst", AUTOSAVE_SUFFIX, getAutosaveFolder() );
	              autosaveFile = new File( temp.getAbsolutePath() );
	              newAutosave = true;
	            }
	            else
	            {
	              autosaveFile = new File( autosave.getAbsolutePath() );
	              // save to temp file
	              temp = new File( autosave.getAbsolutePath() + TEMP_SUFFIX );
	            }
	
	            // The save writes a duplicate of the handle with the temp target, so the active
	            // handle keeps pointing at the real tax file.
	            FileHandle fileHandle = activeFile.duplicate();
	            fileHandle.setFile( temp );
	
	            SaveContext vo = new SaveContext();
	            FileSaver fl = new DefaultFileSaver();
	
	            String tag = JfwApplication.thisApp.getApplicationTag();
	            try
	            {
	              fl.save( fileHandle, vo );
	              fileHandle.close();
	
	              if ( newAutosave )
	              {
	                getStore().addEntry( activeFile.isNew() ? null : activeFile.getFile(), autosaveFile, tag );
	              }
	              else
	              {
	                // recreate autosave file
	                autosaveFile.delete();
	                // The temp suffix is stripped from the path to get the autosave name back. For
	                // example, "jst1.autosave.tmp" becomes "jst1.autosave".
	                if ( ! temp.renameTo( new File( temp.getAbsolutePath().substring( 0, temp.getAbsolutePath().length() - TEMP_SUFFIX.length() ) ) ) )
	                  throw new JstCauseException( "Function call to renameTo() failed" );
	              }
	
	              // The dirty flag is cleared only after a successful save, so a failed save is
	              // retried on the next tick.
	              getInstance().markClean();
	              setSaved(true);
	              LOG.info( "Autosaved file "+( activeFile.isNew() ? "<new File>" : activeFile.getFile().getAbsolutePath() )+
	                        " to "+temp.getAbsolutePath() );
	            }
	            catch ( JstCauseException ex )
	            {
	              LOG.error( "Error autosaving file "+
	                         ( activeFile.isNew() ? "<new File>" : activeFile.getFile().getAbsolutePath() ), ex );
	            }
	            finally
	            {
	              fileHandle.close();
	            }
	          }
	          catch ( AutosaveException ex )
	          {
	            LOG.error( "Could not autosave file "+
	                       ( activeFile.isNew() ? "<new File>" : activeFile.getFile().getAbsolutePath() ) );
	          }
	          catch ( IOException ex )
	          {
	            LOG.error( "Could not create autosave file for "+
	                       ( activeFile.isNew() ? "<new File>" : activeFile.getFile().getAbsolutePath() ) );
	          }
	          finally
	          {
	            if ( ! JfwApplication.thisApp.isHeadless() )
	              StringUtils.setBusy( container, false );
	            // This releases the tryLock taken above. It is in the finally block so that a
	            // failed save never leaves the lock held, which would otherwise make the probing
	            // loops in start() and saveWhenUnlocked() spin forever.
	            JstAutoFileSaver.this.lock.unlock();
	          }
          } // if ( lock.tryLock() )
  	    	} // synchronized ( lock )
      }
    };

    // A forced save runs the work synchronously through StringUtils.invokeAndWait, so terminate()
    // and saveWhenUnlocked() return only after the file is written. Interval saves are queued with
    // invokeLater and return at once.
    if ( forceToAutosave )
    {
      StringUtils.invokeAndWait( run );
    }
    else
    {
      SwingUtilities.invokeLater( run );
    }
  }

  /**
   * Set or reset the <i>saved</i> field.
   * <p/>
   * This only controls the isSaved() result while the <i>dirty</i> attribute makes sure no unnecessary autosaves are
   * executed.
   *
   * @param savedState true or false, if the autosave was executed or if it is regarded as completed.
   */
  void setSaved( boolean savedState )
  {
  	synchronized( lock ) // avoid concurrent access of lock object
  	{
	    saved = savedState;
  	} // synchronized ( lock )
  }

  /**
   * Check if an autosave was done.
   * <p/>
   * Because of concurrent access to the local attribute, we can't just handle it as public.
   *
   * @return If the member-attribute saved is true.
   */
  public boolean isSaved()
  {
  	boolean result;
  	
    synchronized( lock ) // avoid concurrent access of lock object
    {
      result = saved;
    } // synchronized ( lock )
    
    return result;
  }

  /**
   * Make sure the store is using the file name after the rename.
   * <p>
   * The autosaved file is renamed in the store if the old name is null or differs from the new name.
   * <p>
   * If you call this method with the same name twice it is nevertheless consistent.
   * <p>
   * If the renaming fails, an error is logged and the autosaved file stays under the old name.
   *
   * @param oldName The file name stored in the store.
   * @param newName The new file name.
   */
  public synchronized void renameAutosavedFile( File oldName, File newName )
  {
    try
    {
      // Renaming is skipped only when the names are equal. A null old name, meaning a new file, is
      // always moved to the new name.
      if ( oldName == null || ! newName.equals( oldName ) )
        getStore().updatePath(  oldName, newName );
    }
    catch ( AutosaveException ex )
    {
      LOG.error( "Could not rename autosaved file "+
                 ( oldName == null ? "<new File>" : oldName.getAbsolutePath() )+
                 " to "+
                 ( newName == null ? "<new File>" : newName.getAbsolutePath() ) );
    }
  }

  /**
   * Discard an autosaved file.
   *
   * @param name The file name of which the autosaved file shall not be edited anymore.
   */
  public synchronized void removeAutosavedFile( File name )
  {
    try
    {
      // Removing the entry from the store makes its file eligible for cleanUpFolder().
      if ( getStore().getAutosaveFile( name ) != null )
      {
      	// delete only if existing
        getStore().removeFile(  name );
        markClean();
      }
    }
    catch ( AutosaveException ex )
    {
      LOG.error( "Could not remove autosaved file for "+
                 ( name == null ? "<new File>" : name.getAbsolutePath() ) );
    }
  }

  /**
   * This method registers this instance as listener.
   * <p/>
   * The file must already be set.
   *
   */
  private void registerListener( AutosaveListener listener )
  {
    // nothing to save yet
    markClean();

    // register this.
    listener.addListener( this );
  }

  /**
   * This method unregisters this instance as listener.
   *
   */
  private void unregisterListener( AutosaveListener listener )
  {
    listener.removeListener( this );

    // file unchanged since unloading
    markClean();
  }

  @Override
  public void markDirty() {
    synchronized( lock )
    {
      // Writes to the dirty flag are guarded by lock because they may come from listener threads
      // while the autosave runnable reads it.
      dirty = true;
    }
  }

  @Override
  public void markClean() {
    synchronized( lock )
    {
      dirty = false;
    }
  }

}
