package ch.talterio.jastine.persistence.file;

import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jfw.config.JfwProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class AutosaveStore extends JfwProperties {

    /**
     * Persists autosave entries as triples keyed path.N, autosave.filename.N and
     * autosave.tracker.N. N runs without gaps from 1, and removeFile renumbers entries to keep it
     * that way.
     */
    static final Logger log = Logger.getLogger("jastine.persistence.file.JstAutoFileSaverProperties");

    private static final String PROPERTIES_FILE_NAME = "autosave.properties";
    private static final String PATH_KEY_PREFIX = "path.";
    private static final String FILENAME_KEY_PREFIX = "autosave.filename.";
    private static final String TRACKER_KEY_PREFIX = "autosave.tracker.";
    /**
     * Stored as the path of an entry whose file has no location yet. indexOf(null) matches it, and
     * getFiles() maps it back to null.
     */
    private static final String NEW_FILE_MARKER = "?newfile?";
    /**
     * Together with the 500 ms pause, each retry loop gives up after about 15 seconds (30 × 500
     * ms).
     */
    private static final int MAX_ATTEMPTS = 30;

    /**
     * Building a store calls JstAutoFileSaver.getInstance(), so the saver must already be
     * obtainable at that point.
     */
    private final File propertiesFile =
        new File(JstAutoFileSaver.getInstance().getAutosaveFolder(), PROPERTIES_FILE_NAME);

    /**
     * Adds a new entry to the autosaver properties file.
     *
     * @param file        the file whose autosave copy is to be tracked
     * @param tmpFile     the tmp file used for storing the autosave
     * @param trackerName the autosavers internal tracker name
     * @throws AutosaveException if adding the entry failed
     */
    synchronized void addEntry(File file, File tmpFile, String trackerName) throws AutosaveException {
        // Every method pairs openLocked() with either storeAndRelease() or release(). Both close the
        // PropertiesFile, so a path that skips them leaves it open.
        PropertiesFile propertiesFile = openLocked();

        // Entries 1..3 give index 4; the new entry is appended after the last one.
        int index = nextIndex();
        setValue(PATH_KEY_PREFIX + index, file == null ? NEW_FILE_MARKER : file.getAbsolutePath());
        setValue(FILENAME_KEY_PREFIX + index, tmpFile.getName());
        setValue(TRACKER_KEY_PREFIX + index, trackerName);

        markModified();

        storeAndRelease(propertiesFile);
    }

    /**
     * Updates the entry belonging to /path/ with /newPath/.
     *
     * @param path    the path of the entry to be updated
     * @param newPath the new path
     * @throws AutosaveException if updating the entry failed
     */
    synchronized void updatePath(File path, File newPath) throws AutosaveException {
        PropertiesFile propertiesFile = openLocked();

        int index = indexOf(path);
        if (index > -1) {
            setValue(
                PATH_KEY_PREFIX + index,
                newPath == null ? NEW_FILE_MARKER : newPath.getAbsolutePath());
        }

        storeAndRelease(propertiesFile);
    }

    /**
     * Removes an entry from the autosaver properties file, and also fixes the
     * entry id numbers to preserve the internal index continuity.
     *
     * @param path the path of the file whose belonging entry is to be removed
     * @throws AutosaveException if removing entry failed
     */
    synchronized void removeFile(File path) throws AutosaveException {
        PropertiesFile propertiesFile = openLocked();

        // Taken before anything is removed, so it is the highest index in use.
        int maxIndex = nextIndex() - 1;
        int droppedIndex = indexOf(path);
        if (droppedIndex > -1) {
            remove(PATH_KEY_PREFIX + droppedIndex);
            remove(FILENAME_KEY_PREFIX + droppedIndex);
            remove(TRACKER_KEY_PREFIX + droppedIndex);
        }

        // Shifts each later entry down by one. Removing 2 of 1..4 moves 3→2 and 4→3 and deletes 4,
        // so nextIndex() finds the end again.
        if (droppedIndex > -1 && droppedIndex < maxIndex) {
            // remove gap
            for (int i = droppedIndex + 1; i <= maxIndex; i++) {
                setValue(
                    PATH_KEY_PREFIX + (i - 1),
                    getValue(PATH_KEY_PREFIX + i));
                setValue(
                    FILENAME_KEY_PREFIX + (i - 1),
                    getValue(FILENAME_KEY_PREFIX + i));
                setValue(
                    TRACKER_KEY_PREFIX + (i - 1),
                    getValue(TRACKER_KEY_PREFIX + i));

                remove(PATH_KEY_PREFIX + i);
                remove(FILENAME_KEY_PREFIX + i);
                remove(TRACKER_KEY_PREFIX + i);
            }
        }

        storeAndRelease(propertiesFile);
    }

    /**
     * Returns the internal tracker name for the tmp file belonging to /path/.
     *
     * @param path the file resp. path of the file whose assigned tmp file
     *             name will be queried
     * @return the internal tracker name, or <code>null</code> if lookup failed
     * @throws AutosaveException if lookup failed
     */
    synchronized String getTracker(File path) throws AutosaveException {
        PropertiesFile propertiesFile = openLocked();

        int index = indexOf(path);
        if (index > -1) {
            String tracker = getValue(TRACKER_KEY_PREFIX + index);
            release(propertiesFile);
            return tracker;
        }

        release(propertiesFile);
        return null;
    }

    /**
     * Returns the tmp file holding /path/'s autosave copy.
     *
     * @param path the original file resp. its path
     * @return the file representing the tmp file, or <code>null</code> if
     * there is no entry for /path/
     * @throws AutosaveException if lookup failed
     */
    synchronized File getAutosaveFile(File path) throws AutosaveException {
        PropertiesFile propertiesFile = openLocked();

        int index = indexOf(path);
        if (index > -1) {
            File tmpFile =
                new File(
                    JstAutoFileSaver.getInstance().getAutosaveFolder(),
                    getValue(FILENAME_KEY_PREFIX + index));

            release(propertiesFile);
            return tmpFile;
        }

        release(propertiesFile);
        return null;
    }

    /**
     * Returns a list of all files, where each entry resp. element corresponds
     * to that entry's index. If an entry refers to <code>null</code> it means
     * that it has never been stored yet.
     *
     * @return an array of files, whose entries correspond to the index
     * @throws AutosaveException if operation failed
     */
    synchronized File[] getFiles() throws AutosaveException {
        PropertiesFile propertiesFile = openLocked();

        int max = nextIndex() - 1;
        // Slot i-1 holds entry i; a null slot marks an entry that was never saved.
        File[] files = new File[max];
        String filename;
        for (int i = 1; i <= max; i++) {
            filename = getValue(PATH_KEY_PREFIX + i);
            if (filename.equals(NEW_FILE_MARKER)) {
                files[i - 1] = null;

            } else {
                files[i - 1] = new File(filename);
            }
        }

        release(propertiesFile);
        return files;
    }

    /**
     * Returns the tmp files in index order, with element i-1 belonging to entry i.
     */
    synchronized List<File> getAutosaveFiles() throws AutosaveException {
        PropertiesFile propertiesFile = openLocked();

        int max = nextIndex() - 1;
        List<File> files = new ArrayList<>(max);
        File autosaveFolder = JstAutoFileSaver.getInstance().getAutosaveFolder();
        String filename;
        for (int i = 1; i <= max; i++) {
            filename = getValue(FILENAME_KEY_PREFIX + i);
            files.add(new File(autosaveFolder, filename));
        }

        release(propertiesFile);
        return files;
    }

    /**
     * Returns the path of the original file of an entry (null for a file never saved).
     */
    String getOriginalFileName(File path) {
        return path == null ? null : path.getAbsolutePath();
    }

    /**
     * Returns when the autosave copy of /path/ was written, as date and time text, or
     * <code>null</code> if there is no entry for /path/.
     */
    synchronized String getSavedTime(File path) throws AutosaveException {
        File tmpFile = getAutosaveFile(path);
        return tmpFile == null ? null
            : java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM,
                ch.talterio.jfw.ResourceManager.getInstance().getLocale()).format(new java.util.Date(tmpFile.lastModified()));
    }

    /**
     * Returns the next available index whose entry has never been used.
     *
     * @return the next available index
     */
    private int nextIndex() {
        int next = 0;
        int i = 1;
        do {
            if (!containsKey(PATH_KEY_PREFIX + i)) {
                // not found, so it is the next available index
                next = i;
            }

            i++;
        } while (next == 0);

        return next;
    }

    private int indexOf(File path) {
        Object key;
        String filename = null;

        if (path == null) {
            filename = NEW_FILE_MARKER;

        } else {
            filename = path.getAbsolutePath();
        }

        // Returns the first match the enumeration yields. With several entries for the same path,
        // which one is returned is not defined.
        Enumeration e = keys();
        while (e.hasMoreElements()) {
            key = e.nextElement();
            if (((String) key).startsWith(PATH_KEY_PREFIX)) {
                if (filename.equals(getValue((String) key))) {
                    // For "path.7" the first dot is at position 4, so the suffix parsed is "7".
                    int i = ((String) key).indexOf('.');
                    if (i > -1) {
                        return Integer.parseInt(
                            ((String) key).substring(i + 1, ((String) key).length()));
                    }
                }
            }
        }

        return -1;
    }

    private void sleepBeforeRetry() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag rather than dropping it; the retry loop continues
            // regardless.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads the properties file and returns the properties instance.
     */
    private PropertiesFile openLocked() throws AutosaveException {
        // open autosave.properties
        PropertiesFile propertiesFile = new PropertiesFile(this.propertiesFile, true);

        // create the file or give up
        for (int attempt = 0; !propertiesFile.getFile().exists() && attempt < MAX_ATTEMPTS; attempt++) {
            try {
                if (!propertiesFile.getFile().createNewFile()) {
                    log.trace("Cannot create " + this.propertiesFile.getAbsolutePath() + ". Seems to exist already.");
                    // try again
                    sleepBeforeRetry();
                }

            } catch (IOException ioe) {
                log.trace("Exception while creating " + this.propertiesFile.getAbsolutePath() + ".", ioe);
                // try again
                sleepBeforeRetry();
            }
        }

        if (!propertiesFile.getFile().exists()) {
            log.error("Could not create " + PROPERTIES_FILE_NAME + ". Autosaver will not be available.");
            throw new AutosaveException();
        }

        InputStream in = null;
        for (int attempt = 0; in == null && attempt < MAX_ATTEMPTS; attempt++) {
            try {
                // try to read the file
                in = propertiesFile.openInputStream();

            } catch (StreamLockException sle) {
                // try again
                sleepBeforeRetry();
            } catch (StreamBusyException sbe) {
                // try again
                sleepBeforeRetry();
            } catch (JstCauseException uae) {
                // try again
                sleepBeforeRetry();

            }
        }

        if (in == null) {
            log.error("Could not read " + PROPERTIES_FILE_NAME + ". Autosaver will not be available.");
            propertiesFile.close();
            throw new AutosaveException();
        }

        // check if there is a .new copy and if load that, otherwise load regular file
        // (new file is usually a backup which was maybe saved to disk successfully while
        //  writing failed for the normal file)
        File newFile = new File(propertiesFile.getFile().getAbsolutePath() + ".new");
        // storeAndRelease() deletes the .new copy only after the main file has been written. Its presence
        // therefore means that write may not have finished, and it takes precedence over the main
        // file.
        if (newFile.exists()) {
            try {
                in = new FileInputStream(newFile);

            } catch (Exception uae) {
                log.error("Could not open backup copy of " + PROPERTIES_FILE_NAME + ". Autosaver will not be available.", uae);
                propertiesFile.close();
                throw new AutosaveException();
            }
        }

        // load it into memory (parse), dropping the entries of the last read
        try {
            clear();
            load(in);

        } catch (IOException ioe) {
            log.error("Could not read " + PROPERTIES_FILE_NAME + ". Autosaver will not be available.", ioe);
            propertiesFile.close();
            throw new AutosaveException();

        } finally {
            try {
                in.close();

            } catch (Exception e) {
                // ignore
            }
        }

        return propertiesFile;
    }

    private void storeAndRelease(PropertiesFile propertiesFile) throws AutosaveException {
        OutputStream out = null;

        // first store backup to tmp file
        File newFile = new File(propertiesFile.getFile().getAbsolutePath() + ".new");
        // If a stale .new cannot be deleted, it would later shadow this save, so the save aborts
        // instead.
        if (newFile.exists() && !newFile.delete()) {
            // must abort. Could not delete old backup, so now we don't know which backup to use
            propertiesFile.close();

            log.error("Could not save backup " + PROPERTIES_FILE_NAME + ". A former backup copy cannot be deleted."
                + " Autosaver will not be available.");

            throw new AutosaveException();
        }

        File tmpFile = new File(propertiesFile.getFile().getAbsolutePath() + ".tmp");
        try {
            out = new FileOutputStream(tmpFile);

            // write to tmp file
            store(out, null);
            out.close();

            // rename it to backup file
            tmpFile.renameTo(new File(propertiesFile.getFile().getAbsolutePath() + ".new"));

        } catch (Exception e) {
            propertiesFile.close();

            log.error("Could not save backup " + PROPERTIES_FILE_NAME + "."
                + " Autosaver will not be available.", e);

            throw new AutosaveException();

        } finally {
            try {
                out.close();
            } catch (Exception e) {
                // ignore
            }
        }

        try {
            // save it into propertiesFile
            out = propertiesFile.openOutputStream();

        } catch (StreamLockException sle) {
            log.error("Could not save " + PROPERTIES_FILE_NAME + "."
                + " Autosaver will not be available.", sle);

            propertiesFile.close();
            throw new AutosaveException();

        } catch (StreamBusyException sbe) {
            log.error("Could not save " + PROPERTIES_FILE_NAME + "."
                + " Autosaver will not be available.", sbe);

            propertiesFile.close();
            throw new AutosaveException();

        } catch (JstCauseException uae) {
            log.error("Could not save " + PROPERTIES_FILE_NAME + "."
                + " Autosaver will not be available.", uae);

            propertiesFile.close();
            throw new AutosaveException();
        }

        try {
            store(out, null);
            // The main file is complete at this point, so the backup is no longer needed.
            new File(propertiesFile.getFile().getAbsolutePath() + ".new").delete();

        } catch (IOException ioe) {
            log.error("Could not save " + PROPERTIES_FILE_NAME + "."
                + " Autosaver will not be available.", ioe);

            throw new AutosaveException();

        } finally {
            propertiesFile.close();
        }
    }

    private void release(PropertiesFile propertiesFile) {
        propertiesFile.close();
    }

}
