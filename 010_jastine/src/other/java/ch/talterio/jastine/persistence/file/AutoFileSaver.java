package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.persistence.SafeSaveException;
import ch.talterio.jastine.persistence.SaveContext;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.ShutdownListener;
import ch.talterio.jfw.app.Application;
import ch.talterio.jfw.event.ModificationListener;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.tools.Tools;

import java.awt.Container;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The auto file saver periodically writes a copy
 * of the active document to an autosave folder,
 * so that unsaved changes can be recovered.
 * <br><br>
 * The singleton is created lazily. Call
 * startAutosave() to actually make use of
 * this class.
 */
class AutoFileSaver implements ShutdownListener, ModificationListener {

  /**
   * Define some statics for this class.
   */
  final static Logger  LOG = Logger.getLogger ("jastine.persistence.file.JstAutoFileSaver");
  final static String  AUTOSAVE_FOLDER_NAME = "autosave";
  final static String  AUTOSAVE_EXTENSION   = ".autosave";
  final static String  TEMP_EXTENSION       = ".tmp";

  /**
   * Declare the singleton instance to
   * be the only one of it's kind.
   */
  private static AutoFileSaver instance = null;


  /**
   * Instantiate this filesaver. Set everything
   * to null and false values.
   */
  private AutoFileSaver ()
  {
  }


  /**
   * Late instantiation. This guarantees
   * instantiation is only done when actually
   * used.
   */
  static synchronized AutoFileSaver getInstance()
  {
    // Not thread-safe by itself; the method is static synchronized, so concurrent first calls
    // create only one instance. After shutdown() clears the instance, the next call builds a
    // fresh, unstarted saver.
    if ( instance == null )
      instance = new AutoFileSaver();
    return instance;
  }


  /*
   * And now some state-objects
   */
  private WorkerThread autosaveThread      = null;
  private int    intervalMinutes            = 0;
  private Object lock                       = new Object();
  private boolean started                   = false;
  private File    lastFile                  = null;
  private SteuererklaerungFile activeDocument      = null;
  private File    autosaveFolder            = null;
  private boolean modified                  = false;
  private AutosaveStore store               = null;


  /**
   * Use late-instantiation for the autosave
   * store.
   */
  private AutosaveStore getStore ()
  {
    // Only called from synchronized methods or from the save runnable under lock, so creation is
    // not guarded further here.
    if ( store == null )
      store = new AutosaveStore();
    return store;
  }


  /**
   * This method may be called to change the
   * currently set interval in which the
   * filesaver will automatically ask for
   * autosaving the current file. Set this
   * to zero to disable (neutralize) this
   * class from auto doing anything. The
   * interval is set for minutes.
   *
   * @param minutes
   *          the waiting period between
   *          automatic saves, in minutes
   *          (zero value shuts down)
   */
  synchronized void setIntervalMinutes (int minutes)
  {
    // Negative values are rejected before any state changes, so a failed call leaves the old
    // interval in place.
    if ( minutes >= 0 ) {
      intervalMinutes = minutes;
      LOG.info("Setting new autosave interval of " + intervalMinutes + " minutes.");
      /*
       * When clearing the interval completely,
       * immediately nuke the old thread.
       */
      if ( intervalMinutes == 0 )
        if ( isAutosaveThreadAlive() )
          stopAutosaveThread();
    } else
      throw new IllegalArgumentException("Interval must be >= 0.");
  }


  /**
   * Returns the previously set period
   * in which the filesaver is asked for
   * to save the current file automatically.
   * Zero value means automatic saving is
   * disabled.
   *
   * @return
   *          the waiting period between
   *          automatic save requests, in
   *          minutes (zero value means
   *          disabled)
   */
  synchronized int getIntervalMinutes ()
  {
    return intervalMinutes;
  }


  /**
   * Returns a reference to the filesystem
   * folder (i.e. {@link File}) this class
   * uses to autosave documents to. The
   * folder is created if it does not exist.
   *
   * @return
   *        the autosave folder, or a
   *        {@code null} if the folder
   *        could not be created
   */
  File getAutosaveFolder ()
  {
    // A failed mkdirs leaves the field null, so every later call tries to create the folder again.
    if ( autosaveFolder == null ) {
      autosaveFolder = new File(Environment.getInstance().getUserDataFolder(), AUTOSAVE_FOLDER_NAME);
      if ( !autosaveFolder.exists() && !autosaveFolder.mkdirs() ) {
        LOG.error("Could not create autosave folder " + autosaveFolder.getAbsolutePath() + ". Autosaving will not be available.");
        autosaveFolder = null;
      }
    }
    return autosaveFolder;
  }


  /**
   * Starts the autosave thread if an interval
   * is set and registers this filesaver for
   * the application shutdown.
   *
   * @return
   *        whether the autosave thread was
   *        started
   */
  synchronized boolean startAutosave ()
  {
    boolean rc = false;

    /*
     * Start autoaving process.
     */
    if ( !isAutosaveThreadAlive() && (getIntervalMinutes() != 0) && (getAutosaveFolder() != null) ) {
      // The thread refers to the singleton rather than this, so after shutdown() clears the
      // instance a leftover thread would work on a new saver.
      autosaveThread = new WorkerThread(new Runnable() {
        @Override
        public void run ()
                {
                  while ( !Thread.interrupted() )
                    try {
                      // Minutes to milliseconds, for example 5 * 1000 * 60 = 300000. The product
                      // is int arithmetic and overflows above about 35791 minutes.
                      Thread.sleep(AutoFileSaver.getInstance().getIntervalMinutes() * 1000 * 60);
                      // Passing the flag means an unmodified document is skipped, and the actual
                      // write is handed to the Swing event thread.
                      AutoFileSaver.getInstance().autosave(modified, false);
                    } catch ( InterruptedException iex ) {
                      // Restoring the interrupt flag is what ends the while loop; sleep clears the
                      // flag when it throws.
                      Thread.currentThread().interrupt();
                    }
                }
      }, "Jastine Auto-Filesaver");
      autosaveThread.start();
      LOG.info("Jastine Auto-Filesaver started with " + getIntervalMinutes() + " minutes interval.");
      rc = true;
    }

    /*
     * Announce filesaver to the application,
     * for shutdowns.
     */
    if ( getAutosaveFolder() != null )
      if ( !isStarted() ) {
        Application.addShutdownListener(this, 1000);
        started = true;
      }
    return rc;
  }


  /**
   * Will be called when the program
   * shuts down completely.
   * <br><br>
   * This method saves a modified document a
   * last time and discards the filesaver.
   *
   * @return
   *        always true
   */
  public synchronized boolean shutdown ()
  {
    /*
     * Shut down autosave and its thread.
     */
    if ( isAutosaveThreadAlive() ) {
      // The final save runs before the thread is stopped and waits for completion. It is skipped
      // entirely when no thread is running.
      autosave(modified, true);
      stopAutosaveThread();
    }

    /*
     * Unregister from the application, then forget
     * all about this.
     */
    Application.removeShutdownListener(this);
    // Discarding the singleton makes the next getInstance() start from an unregistered, unstarted
    // state.
    instance = null;
    LOG.info("Jastine Auto-Filesaver terminated completely. Instance will be discarded.");
    return true;
  }


  /**
   * Force a currently active autosave thread
   * to shut down and wait until it has
   * terminated. The interval stays unchanged;
   * the thread can be started again with
   * {@link #startAutosave()}.
   */
  synchronized void stopAutosaveThread ()
  {
    /*
     * Shut down autosave and its thread.
     */
    if ( isAutosaveThreadAlive() ) {
      // Waiting is retried until the thread has really ended, so the reference is never cleared
      // while the old thread could still save.
      while ( true ) {
        autosaveThread.interrupt();
        try {
          LOG.info("Autosaving interrupted. Joining Autosave-Thread...");
          // wait() releases this monitor, so the thread can finish a call that needs it
          while ( autosaveThread.isAlive() )
            wait(100);
          break;
        } catch ( InterruptedException exIgnore2 ) {
          LOG.warn("Thread was interrupted while waiting for Jastine Auto-Filesaver to terminate. Will try again to stop it.");
          // Re-interrupting the caller makes the next wait throw again at once. The loop therefore
          // spins until the worker ends, and the caller leaves with its interrupt flag set.
          Thread.currentThread().interrupt();
        }
      }
      autosaveThread = null;
      LOG.info("Jastine Auto-Filesaver stopped. Can be started again if needed.");
    }
  }


  /**
   * Query the autosave thread, check if
   * it is alive and reports back.
   */
  synchronized boolean isAutosaveThreadAlive ()
  {
    return (autosaveThread != null) && autosaveThread.isAlive();
  }


  /**
   * This method will return true only
   * if the filesaver is presently active.
   *
   * @return
   *          whether the filesaver is started
   *          or not
   */
  synchronized boolean isStarted ()
  {
    return started;
  }


  /**
   * Clients may call this method to force
   * the autosaver to do a save at this
   * point in time. The call waits until
   * the save has completed.
   */
  synchronized void saveNow ()
  {
    // Saves even when nothing was modified. Called from the Swing event thread while this monitor
    // is held, the wait depends on how Tools.invokeAndWait handles that.
    autosave(true, true);
  }


  /**
   * Get the active being saved document.
   * Can return an {@code null}.
   */
  synchronized SteuererklaerungFile getActiveDocument ()
  {
    if ( isStarted() )
      return activeDocument;
    else
      return null;
  }


  /**
   * This method trys to lookup a possibly
   * existing autosaved file.
   *
   * @param doc
   *          a reference of interest, or
   *          a {@code null} for the new
   *          file case
   * @return    the autosave file, if any
   *          exists, or null
   */
  synchronized File findAutosavedFile (SteuererklaerungFile doc)
  {
    File rc = null;

    if ( isStarted() )
      try {
        File ref = null;

        // A new, never-stored document is looked up under the null key, the same key autosave()
        // uses.
        if ( doc != null )
          if ( !doc.isNewFile() )
            ref = doc.getFile();
        rc = getStore().lookupAutosave(ref);
        if ( rc != null )
          if ( !rc.exists() ) {
            rc = new File(rc.getAbsolutePath() + TEMP_EXTENSION);
            if ( !rc.exists() )
              rc = null;
          }
      } catch ( AutosaveException aex ) {
        LOG.error("Cannot check for existing autosaved file.");
      }
    return rc;
  }


  /**
   * Must be called when a file leaves the
   * editing focus; its autosave file is removed.
   *
   * @param file
   *            the file that is no longer active
   */
  synchronized void fileDeactivated2 (SteuererklaerungFile file)
  {
    if ( isStarted() ) {
      /*
       * Something is quite wrong when this happens.
       */
      if ( (file == null) || (activeDocument == null) || (file != activeDocument) ) {
        LOG.error("Corrupt calls: Calling fileDeactivated() without a matching file.");
        if ( Application.isOptionSet("develop") ) {
          LOG.fatal("JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application.");
          Application.exit(1);
        }
      }

      // The autosave is removed under the document's current file key, which matches only if
      // lastFile was brought up to date by fileSaved2.
      if ( activeDocument != null ) {

        /*
         * Stop watching this file.
         */
        detachFrom(activeDocument.getTaxModel());

        /*
         * Need to delete any existing autosaved file.
         */
        deleteAutosaveFile(activeDocument.getFile());
        activeDocument = null;
        lastFile = null;
      }
    }
  }


  /**
   * Must be called when a new file is in the
   * editing focus for which to autosave.
   *
   * @param file
   *            the newly active file
   */
  synchronized void fileActivated2 (SteuererklaerungFile file)
  {
    if ( isStarted() )
      if ( (activeDocument != file) && (file != null) ) {

        /*
         * Something is quite wrong if this happens.
         */
        if ( activeDocument != null ) {
          LOG.error("Corrupt calls: fileActivated() called but previous file not forgotten! Will forget it now.");
          if ( Application.isOptionSet("develop") ) {
            LOG.fatal("JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application.");
            Application.exit(1);
          }
          // Recursion is safe here: the inner call sees a non-null activeDocument and clears it.
          fileDeactivated2(activeDocument);
        }

        /*
         * Store the new active document.
         */
        activeDocument = file;

        /*
         * Will be used with non-new files.
         */
        lastFile = activeDocument.getFile();

        /*
         * Watch the model.
         */
        attachTo(activeDocument.getTaxModel());
      }
  }


  /**
   * Must be called when the current file has
   * been saved successfully.
   *
   * @param file
   *            the saved file
   */
  synchronized void fileSaved2 (SteuererklaerungFile file)
  {
    if ( isStarted() ) {

      /*
       * Something is quite wrong if this happens.
       */
      if ( (activeDocument == null) || (file != activeDocument) ) {
        LOG.error("Corrupt calls: fileSaved() called for an unknown file.");
        if ( Application.isOptionSet("develop") ) {
          LOG.fatal("JstAutoFileSaver is used in a wrong way. Development-Mode detected. Stopping Application.");
          Application.exit(1);
        }
      }

      /*
       * Forget the autosave of the previous file location.
       */
      if ( activeDocument == file ) {
        // The autosave stored under the old location is removed before the key moves to the new
        // file.
        deleteAutosaveFile(lastFile);
        lastFile = activeDocument.getFile();

        /*
         * Now there is nothing left to
         * autosave as everything is now
         * saved correctly.
         */
        markUnmodified();
      }
    }
  }


  /**
   * Removes the autosave file of the given
   * document from the system.
   *
   * @param file
   *           the document whose autosave
   *           file shall be removed
   */
  synchronized void clearAutosaveFor (SteuererklaerungFile file)
  {
    if ( isStarted() ) {
      // A null argument throws NullPointerException here.
      deleteAutosaveFile(file.getFile());
    }
  }


  /**
   * This method will save the active file to the
   * autosave location, if the flag requires so and
   * saving is not disabled in the application.
   *
   * @param whenModified
   *         a flag, the save is done only if it
   *         is set
   * @param wait
   *            decides whether to wait for the save to
   *            complete, or not
   */
  private void autosave (boolean whenModified, final boolean wait)
  {
    // Only the flag is checked here; the runnable reads activeDocument again later on the event
    // thread, where it may already have changed.
    if ( activeDocument != null ) {
      if ( whenModified && !AppContext.getInstance().isSavingDisabled() ) {
        Runnable doSaving = new Runnable() {
          @Override
          public void run ()
                  {
                    // The lock keeps modification-flag updates and the write apart from concurrent
                    // markModified calls.
                    synchronized ( lock ) {
                      if ( activeDocument == null )
                        return;
                      /*
                       * Set the busy cursor.
                       */
                      Container jfwApp = ((JFrame)Application.getMainWindow()).getContentPane();
                      Tools.setBusy(jfwApp, true);
                      try {
                        /*
                         * Determine the filename
                         * the current document
                         * can be autosaved to.
                         */
                        boolean isNewAutosave = false;
                        File autosaveReference = getStore().lookupAutosave(activeDocument.isNewFile() ? null : activeDocument.getFile());
                        File workingFile = null;
                        File autosave = null;
                        // The first autosave creates a uniquely named file and registers it. Later
                        // saves write a .tmp next to the existing file and then swap it in.
                        if ( autosaveReference == null ) {
                          workingFile = File.createTempFile("jst", AUTOSAVE_EXTENSION, getAutosaveFolder());
                          isNewAutosave = true;
                          autosave = new File(workingFile.getAbsolutePath());
                        } else {
                          autosave = new File(autosaveReference.getAbsolutePath());
                          workingFile = new File(autosaveReference.getAbsolutePath() + TEMP_EXTENSION);
                        }

                        /*
                         * Write the autosave file.
                         */
                        SteuererklaerungFile workFile = activeDocument.createWorkingCopy();
                        // Safe-save is switched off because this code already does its own
                        // write-to-temp-then-rename.
                        workFile.setSafeSave(false);
                        workFile.setWriteFile(workingFile);
                        SaveContext ctx = new SaveContext();
                        DocumentWriter writer = new DocumentWriterImpl();
                        String now = Application.getTimestamp();
                        try {
                          writer.write(workFile, ctx);

                          /*
                           * Release working copy and its temp file.
                           */
                          workFile.deleteFileOnly();

                          /*
                           * Register a new autosave file in the store.
                           */
                          if ( isNewAutosave )
                            getStore().saveAutosave(activeDocument.isNewFile() ? null : activeDocument.getFile(), autosave, now);
                          else {
                            /*
                             * Replace the previous autosave file by
                             * renaming the .tmp file to its name.
                             */
                            autosave.delete();
                            // The .tmp suffix is stripped to get back to the registered name, for
                            // example jst123.autosave.tmp becomes jst123.autosave.
                            if ( !workingFile.renameTo(new File(workingFile.getAbsolutePath().substring(0, workingFile.getAbsolutePath().length() - TEMP_EXTENSION.length()))) )
                              throw new SafeSaveException("Function call to renameTo() failed");
                          }

                          /*
                           * Mark file as saved.
                           */
                          AutoFileSaver.getInstance().markUnmodified();

                          /*
                           * Done, write notice to logfile.
                           */
                          LOG.info("Autosaved file " + (activeDocument.isNewFile() ? "<new File>" : activeDocument.getFile().getAbsolutePath()));

                        } catch ( SafeSaveException ssex ) {
                          LOG.error("Error autosaving file " + (activeDocument.isNewFile() ? "<new File>" : activeDocument.getFile().getAbsolutePath()), ssex);
                        } finally {
                          workFile.deleteFileOnly();
                        }

                      } catch ( AutosaveException asex ) {
                        LOG.error("Could not autosave file " + (activeDocument.isNewFile() ? "<new File>" : activeDocument.getFile().getAbsolutePath()));
                      } catch ( IOException ioex ) {
                        LOG.error("Could not create autosave file for " + (activeDocument.isNewFile() ? "<new File>" : activeDocument.getFile().getAbsolutePath()));
                      } finally {
                        /*
                         * Reset busy cursor again.
                         */
                        Tools.setBusy(jfwApp, false);
                      }
                    }
                  }
        };
        // The save always runs on the Swing event thread, whether the caller waits or not.
        if ( wait )
          Tools.invokeAndWait(doSaving);
        else
          SwingUtilities.invokeLater(doSaving);
      }
    }
  }


  /**
   * Whenever the active document does not need
   * its autosave file any longer, it will be
   * deleted using this helper method.
   *
   * @param file
   *        the file to delete the associated
   *        autosave file of
   */
  public synchronized void deleteAutosaveFile (File file)
  {
    try {

      /*
       * Look up the autosave file registered
       * for this file.
       */
      File autosave = getStore().lookupAutosave(file);
      if ( autosave != null ) {

        /*
         * Remove from store.
         */
        getStore().forgetAutosave(file);

        /*
         * Remove file from filesystem.
         */
        if ( !autosave.delete() )
          LOG.warn("Could not delete autosave file " + autosave.getName() + ".");
        /*
         * Also remove the working copy if there is one.
         */
        new File(autosave.getAbsolutePath() + TEMP_EXTENSION).delete();

        /*
         * Nothing is left to autosave.
         */
        markUnmodified();
      }

    } catch ( AutosaveException asex ) {
      LOG.error("Could not remove autosaved file for " + (file == null ? "<new File>" : file.getAbsolutePath()));
    }
  }


  /**
   * Use this method to install the
   * file autosaver on a document model.
   */
  private void attachTo (AutosaveListener autosaveListener)
  {
    // Clearing before attaching means edits made while the listener was being installed still
    // count.
    markUnmodified();
    autosaveListener.onAttached(this);
  }


  /**
   * Use this method to remove the
   * file autosaver from a document
   * model.
   */
  private void detachFrom (AutosaveListener autosaveListener)
  {
    autosaveListener.onDetached(this);
    markUnmodified();
  }


  /**
   * Marks the active document as modified.
   */
  @Override
  public void markModified ()
  {
    synchronized ( lock ) {
      modified = true;
    }
  }


  /**
   * Marks the active document as unmodified.
   */
  @Override
  public void markUnmodified ()
  {
    synchronized ( lock ) {
      modified = false;
    }
  }
}
