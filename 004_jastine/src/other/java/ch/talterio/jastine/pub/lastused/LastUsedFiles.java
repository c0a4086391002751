/*
 * Keeps a recently used documents list and a list of earlier-period documents in a PropertyStore,
 * each as up to five numbered slots such as _LastUsedStE1 to _LastUsedStE5, every slot holding a
 * LastUsedFile's text, file path and accomplished flag. recordUsage moves a document to the front
 * of the recent list; getLastUsed and getLastYear read the slots back and, when they are empty,
 * rebuild them by scanning configured directories for the newest files with a given extension. The
 * store, directories and extensions arrive through the protected setters, and setStore must run
 * before any lookup because store is dereferenced directly.
 */
package ch.talterio.jastine.pub.lastused;

import ch.talterio.jastine.platform.api.DocumentNamer;
import ch.talterio.jastine.platform.api.SterkDocument;
import ch.talterio.jastine.platform.api.UsageEntry;
import ch.talterio.jastine.platform.api.UsageTracker;
import ch.talterio.jfw.config.PropertyStore;
import ch.talterio.jfw.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class LastUsedFiles extends UsageTracker {
    
    /**
     * Boolean flag in the store recording that getLastYear has already tried its fallback sources.
     */
    private final String LAST_YEAR_SET_KEY = "lastused.lastyearSet";
    
    /**
     * Separate store, read only by getLastYear as its first fallback source.
     */
    private PropertyStore lastUsedStore = null;
    private PropertyStore store = null;
    private File lastUsedDir = null;
    private String lastUsedExtension = null;
    private File lastYearDir = null;
    private String lastYearExtension = null;
    
    @Override
    public void recordUsage(DocumentNamer namer, SterkDocument doc) {
        // Entries compare equal by file, so the loop removes every earlier entry for the same
        // document before it is re-inserted at the front; recording C in [A,B,C,D,E] gives
        // [C,A,B,D,E].
        LastUsedFile e = new LastUsedFile(namer, doc);
        ArrayList usedentries = getLastUsed();
        boolean cont = true;
        while (cont) {
            cont = usedentries.remove(e);
        }
        usedentries.add(0, e);
        // Caps the list at the five slots: adding F to [A,B,C,D,E] yields six entries, and the one
        // at index 5 (E) is dropped.
        if (usedentries.size() > 5) {
            int size = usedentries.size() - 1;
            for (int i = size; i >= 5; i--) {
                usedentries.remove(i);
            }
        }
        saveEntries(store, "_LastUsedStE", usedentries);
    }
    
    @Override
    public void persist(SterkDocument sterkdoc) {
        // Rewrites the slots with the list getLastUsed returns, which already omits entries whose
        // files no longer exist.
        saveEntries(store, "_LastUsedStE", getLastUsed());
    }
    
    @Override
    public ArrayList<UsageEntry> getLastUsed() {
        ArrayList<UsageEntry> entries = loadEntries((Properties)store, "_LastUsedStE");
        // When no slot holds an existing file with text, the newest files in lastUsedDir replace
        // the list and are persisted, so the scan runs again only once the slots are empty.
        if (entries == null || entries.size() < 1) {
            entries = scanDirectory(lastUsedDir, lastUsedExtension);
            saveEntries(store, "_LastUsedStE", entries);
        }
        
        return entries;
    }
    
    
    @Override
    public ArrayList<UsageEntry> getLastYear() {
        ArrayList<UsageEntry> entries = loadEntries((Properties)store, "_LastYearStE");
        if (entries != null && entries.size() >= 1) {
            // Documents already on the recent list are removed by normalized file name; the
            // filtered result is returned but not written back.
            entries = excludeDuplicates(entries, getLastUsed());
        }
        
        // the fallback sources are only consulted once
        boolean scannedBefore = (store.getBooleanProperty(LAST_YEAR_SET_KEY) == null) ? false : store.getBooleanProperty(LAST_YEAR_SET_KEY)
                .booleanValue();
        if (!scannedBefore) {
            // The flag is set before the fallbacks run, so even if both produce nothing they are
            // not tried again on later calls.
            store.setBooleanProperty(LAST_YEAR_SET_KEY, true);
            if (entries == null || entries.size() < 1) {
                // First fallback: the other store's recent entries, minus any file currently found
                // in lastUsedDir.
                entries = excludeDuplicates(loadEntries((Properties)lastUsedStore, "_LastUsedStE"),
                        scanDirectory(lastUsedDir, lastUsedExtension));
                saveEntries(store, "_LastYearStE", entries);
            }
            
            if (entries == null || entries.size() < 1) {
                // Second fallback: the newest files in lastYearDir, again minus those found in
                // lastUsedDir.
                entries = excludeDuplicates(scanDirectory(lastYearDir, lastYearExtension),
                        scanDirectory(lastUsedDir, lastUsedExtension));
                saveEntries(store, "_LastYearStE", entries);
            }
        }
        return entries;
    }
    
    private ArrayList<UsageEntry> loadEntries(Properties p, String key) {
        ArrayList<UsageEntry> result = new ArrayList<UsageEntry>();
        if (p == null || !Utils.isNotEmpty(key)) {
            return result;
        }
        
        // An entry is kept only if its file exists and its text is non-empty, so stale slots
        // vanish from the result without being deleted from the store.
        for (int i = 1; i <= 5; i++) {
            LastUsedFile lastusedfile = null;
            String piekey = indexedKey(key, i);
            if (piekey != null) {
                lastusedfile = new LastUsedFile(p, piekey);
                if (lastusedfile != null
                    && lastusedfile.getFile() != null && lastusedfile.getFile().exists()
                    && lastusedfile.getText() != null && lastusedfile.getText().length() > 0) {
                    result.add(lastusedfile);
                }
            }
        }
        return result;
    }
    
    private ArrayList<UsageEntry> scanDirectory(File dir, String extension) {
        ArrayList<UsageEntry> contents = new ArrayList<UsageEntry>();
        if (dir == null || !dir.exists() || !Utils.isNotEmpty(extension)) {
            return contents;
        }
        
        final FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The minimum length is the extension plus a dot: for xml the limit is 4, so a.xml
                // (5 characters) passes and .xml (4) does not. The name is lowercased before the
                // suffix test, so only a lowercase extension can match.
                int XmlExtensionLen = (extension == null) ? 1 : extension.length() + 1;
                if (extension != null
                    && filename != null
                    && filename.contains(".")
                    && filename.toLowerCase().endsWith(extension)
                    && filename.length() > XmlExtensionLen) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        
        File[] files = null;
        if (dir != null) {
            files = dir.listFiles(filter);
        }
        
        if (files == null){
            return contents;
        }
        
        
        List<File> filesMemo = new LinkedList<File>();
        for (File file : files) {
            if (file != null && file.getName() != null) {
                filesMemo.add(file);
            }
        }
        
        // newest files first
        Comparator<File> c = new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                String f1s = null;
                String f2s = null;
                if (f1 != null && f1.getName() != null) {
                    // The sort key is the modification time in milliseconds followed by the name,
                    // compared as text; for times with the same number of digits this matches
                    // numeric order, and the negation puts the newest first.
                    f1s = f1.lastModified() + f1.getName();
                }
                if (f2 != null && f2.getName() != null) {
                    f2s = f2.lastModified() + f2.getName();
                }
                if (f1s != null && f2s != null) {
                    return -1 * f1s.compareTo(f2s);
                }
                // If either file or its name is null, the result is 1.
                return 1;
            }
        };
        
        if (files.length > 0) {
            Collections.sort(filesMemo, c);
            files = filesMemo.toArray(new File[0]);
        }
        
        
        
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f == null || f.getName() == null) {
                continue;
            }
            
            UsageEntry ufe = null;
            
            try {
                // Text becomes the file name without its last extension and accomplished is false;
                // a failing constructor is logged and that file skipped.
                ufe = new LastUsedFile(f, false);
                
                contents.add(ufe);
                
                // Stops at five entries, the number of slots.
                if (contents.size() >= 5) {
                    return contents;
                }
            } catch (Exception ex) {
                LOG.debug("Could not initialize JstPubLastUsedFile: " + ((f != null) ? f.toString() : "NULL"), ex);
            }
        }
        
        return contents;
    }
    
    private ArrayList<UsageEntry> excludeDuplicates(ArrayList<UsageEntry> entries, ArrayList<UsageEntry> enew) {
        ArrayList<UsageEntry> result = new ArrayList<UsageEntry>();
        // An empty exclusion list returns the input list itself, not a copy; an empty input gives
        // a new empty list.
        if (enew == null || enew.size() < 1) {
            return entries;
        } else if (entries == null || entries.size() < 1) {
            return result;
        }
        
        
        for (UsageEntry entry : entries) {
            boolean found = false;
            // Matching is by normalized name; entries whose name is empty are dropped instead of
            // kept.
            String filename = new ch.talterio.jfw.io.ExtendedFile(entry.getFile()).getNormalizedName();
            if (filename == null || !Utils.isNotEmpty(filename)) {
                continue;
            }
            
            for (UsageEntry entryNew : enew) {
                String filenameNew = new ch.talterio.jfw.io.ExtendedFile(entryNew.getFile()).getNormalizedName();
                if (filenameNew == null || !Utils.isNotEmpty(filenameNew)) {
                    continue;
                }
                if (filename.equals(filenameNew)) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                result.add(entry);
            }
        }
        return result;
    }
    
    
    private String indexedKey(String key, int index) {
        // Valid only for indices 1 to 5, so _LastUsedStE with 3 gives _LastUsedStE3; any other
        // index yields null.
        if (key != null && Utils.isNotEmpty(key) && index > 0 && index <= 5) {
            return new String(key + index);
        }
        return null;
    }
    
    // clears the five slots and writes the given entries into them
    private synchronized void saveEntries(PropertyStore p, String key, ArrayList<UsageEntry> en) {
        // Slot i+1 is cleared only if it currently holds a file, then filled from en.get(i) when
        // that entry exists; slots past the end of en stay cleared, so a shorter list shrinks the
        // stored one. en must not be null.
        for (int i = 0; i < 5; i++) {
            String piekey = indexedKey(key, i + 1);
            if (piekey != null) {
                
                LastUsedFile lastused = new LastUsedFile(p, piekey);
                if (lastused != null && lastused.getFile() != null) {
                    lastused.removeFrom(p, piekey);
                }
                if (i < en.size() && en.get(i) != null) {
                    en.get(i).saveTo(p, piekey);
                }
            }
        }
    }
    
    @Override
    protected void setStore(PropertyStore s) {
        this.store = s;
    }
    
    @Override
    protected void setLastUsedDir(File dir) {
        // A directory that does not exist is ignored and the previous value, null at first, stays;
        // scanDirectory then returns an empty list.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            this.lastUsedDir = dir;
        }
    }
    
    @Override
    protected void setLastUsedExtension(String ext) {
        this.lastUsedExtension = ext;
    }
    
    @Override
    protected void setLastUsedStore(PropertyStore props) {
        this.lastUsedStore = props;
    }
    
    
    @Override
    protected void setLastYearDir(File dir) {
        // Same rule as setLastUsedDir: only an existing directory replaces the field.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            this.lastYearDir = dir;
        }
    }
    
    @Override
    protected void setLastYearExtension(String ext) {
        this.lastYearExtension = ext;
    }
    
    
}
