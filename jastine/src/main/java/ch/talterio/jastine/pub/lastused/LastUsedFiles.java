package ch.talterio.jastine.pub.lastused;

import ch.talterio.jastine.persistence.file.FileHandle;
import ch.talterio.jastine.persistence.file.FileStorage;
import ch.talterio.jastine.persistence.file.LastUsedFileProvider;
import ch.talterio.jastine.usage.recent.RecentItem;
import ch.talterio.jfw.config.PersistenceProperties;
import ch.talterio.jfw.io.FwFile;
import ch.talterio.jfw.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Verwaltung der zuletzt benutzten STEs des Jastine-Pub.
 * Die Listen werden in einem Properties-Store gehalten. Sind dort keine Einträge
 * vorhanden, werden die Verzeichnisse nach STE-Dateien durchsucht.
 */
public class LastUsedFiles extends LastUsedFileProvider {
	/**
	 * Key, ob die Vorjahres-Liste bereits ermittelt wurde.
	 */
	private final String LAST_YEAR_SET_KEY = "lastused.lastyearSet";
	/**
	 * Konfiguration der Vorperiode.
	 */
	private PersistenceProperties settings = null;
	/**
	 * Konfiguration der laufenden Periode, in der die Listen gespeichert werden.
	 */
	private PersistenceProperties store = null;
	/**
	 * Verzeichnis, das die aktuell verwendeten STEs enthält.
	 */
	private File lastUsedDir = null;
	/**
	 * Erweiterung der Dateien in {@link #lastUsedDir}.
	 */
	private String fileExtension = null;
	/**
	 * STE-Verzeichnis des Vorjahres.
	 */
	private File lastYearDir = null;
	/**
	 * Erweiterung der Files in {@link #lastYearDir} 
	 */
	private String lastYearExtension = null;
	
	
	@Override
	public void attach(FileStorage ev, FileHandle cxt) {
		// Ste merken
		LastUsedFile lu = new LastUsedFile(ev, cxt);
		// letzte Liste laden
		ArrayList<RecentItem> ste =
			getLastUsedFiles();
		
		// vorhandene Einträge der Datei aus der Liste entfernen
		boolean rerun = true;
		// RecentItem.remove drops only one match per call, so the loop repeats until none is left;
		// afterwards the file appears exactly once, at the head of the list.
		while (rerun) {
			// Matching goes through equals of JstPubLastUsedFile, so which entries count as "the
			// same file" depends on that class.
			rerun = ste.remove(lu);
		}
		// ganz vorne einfügen
		ste.add(0, lu);
		
		// Liste abschneiden, wenn zu lange
		if (ste.size() > 5) {
			// This trims from the end backwards so the indexes still to be removed do not shift;
			// the list keeps entries 0 to 4, the five most recent.
			for (int i = ste.size() -1; i >= 5; i--) {
				ste.remove(i);
			}
		}
		
		// Liste speichern
		saveToStore(store, "_LastUsedStE", ste);
	}

	@Override
	public void registerFile(FileHandle cxt) {
		// aktuelle Liste speichern
		saveToStore(store, "_LastUsedStE", getLastUsedFiles());
	}

	@Override
	public ArrayList<RecentItem> getLastUsedFiles() {
		// gespeicherte Liste laden
		ArrayList<RecentItem> recentLoaded =
			loadFromProperties((Properties) store, "_LastUsedStE");
		
		// Fall-back auf Scanner-Implementierung
		if (recentLoaded == null || recentLoaded.size() < 1) {
			// When the store holds no valid entries, the newest files of the current directory are
			// used and written back, so later calls read from the store instead of rescanning.
			recentLoaded = scanDirectory(lastUsedDir, fileExtension);

			// Konfiguration setzen (aktuell neugeladene Dateien)
			saveToStore(store, "_LastUsedStE", recentLoaded);
		}
		
		return recentLoaded;
	}

	@Override
	public ArrayList<RecentItem> getRecentFiles() {
		// evtl. bereits gespeichert im User-Store (maximal 5 Dateien)
		ArrayList<RecentItem> recentLoaded = 
			loadFromProperties((Properties) store, "_LastYearStE");
		
		// Abziehen was nun im aktuellen Jahr verwendet wird
		if (recentLoaded != null && recentLoaded.size() >= 1) {
			// The last-year list is reduced on every call by what is in the current list, so a
			// file reopened this year drops out of it, even when the check below has already run.
			recentLoaded = subtract(recentLoaded, getLastUsedFiles());
		}

		// Prüfung wurde bereits ausgeführt
		if (store.getBooleanProperty(LAST_YEAR_SET_KEY) != null && store.getBooleanProperty(LAST_YEAR_SET_KEY)) {
			return recentLoaded;
		}
		// The flag is set before the fallbacks run, so they run at most once per store. If both
		// yield an empty list, later calls still return the empty stored result and do not rescan.
		store.setBooleanProperty(LAST_YEAR_SET_KEY, true);
		
		// 1. Umweg: zuletzt verwendete Dateien der Vorperiode
		if (recentLoaded == null || recentLoaded.size() < 1) {
			// Hole alle ev. bereits im Config gespeicherten Filenames
			ArrayList<RecentItem> recentLoaded1 = 
				loadFromProperties((Properties) settings, "_LastUsedStE");
			// Dateien im aktuellen Verzeichnis
			ArrayList<RecentItem> inTheCurYear = scanDirectory(lastUsedDir, fileExtension);
			// und den Unterschied
			recentLoaded =
				subtract(recentLoaded1, inTheCurYear);
			
			// Konfiguration setzen des neu errechneten Vorjahres 
			saveToStore(store, "_LastYearStE", recentLoaded);
		}
		
		// 2. Umweg: das ste-Verzeichnis
		if (recentLoaded == null || recentLoaded.size() < 1) {
			// Dateien im Vorjahres-Verzeichnis
			ArrayList<RecentItem> lastYear = 
				scanDirectory(lastYearDir, lastYearExtension);
			// Dateien im aktuellen Verzeichnis
			ArrayList<RecentItem> inTheCurYear 
				=  scanDirectory(lastUsedDir, fileExtension);

			// und den Unterschied
			recentLoaded = subtract(lastYear, inTheCurYear);
			
			// Konfiguration setzen des neu errechneten Vorjahres
			saveToStore(store, "_LastYearStE", recentLoaded);
		}
		
		return recentLoaded;
	}
	
	/**
	 * Laden der Werte aus {@link Properties}-Dictionary, z.B. aus einer Konfiguration oder den userProps.
	 * @param config Properties, aus denen geladen wird
	 * @param storeKey Basis-Key der Einträge
	 */
	protected ArrayList<RecentItem> loadFromProperties(Properties config, String storeKey) {
		ArrayList<RecentItem> recentLoaded = new ArrayList<RecentItem>();
		
		// A null store or an empty base key gives an empty list, never null, so callers only need
		// the size check.
		if (config == null || ! Utils.isNotEmpty(storeKey)) {
			return recentLoaded;
		}
		
		// bis zu fünf Einträge
		for (int i = 1; i <= 5; i++) {
			// indexedKey yields keys with suffixes 1..5, for example "_LastUsedStE" becomes
			// "_LastUsedStE1" to "_LastUsedStE5".
			String key = indexedKey(storeKey, i);
			if (key == null) {
				continue;
			}
			
			LastUsedFile lastUsed = new LastUsedFile(config, key);
			
			// nur noch vorhandene Dateien übernehmen
			if (lastUsed == null
					|| lastUsed.getFile() == null
					|| ! lastUsed.getFile().exists()
					|| lastUsed.getName() == null
					|| lastUsed.getName().length() < 1)
			{
				continue;
			}
			
			recentLoaded.add(lastUsed);			
		}
		
		return recentLoaded;
	}
	
	
	
	/**
	 * Fall-back: durchsucht das Verzeichnis nach STE-Dateien, neueste zuerst,
	 * und liefert höchstens fünf davon.
	 * @param dir Verzeichnis, dessen STEs zurückgemeldet werden sollen
	 * @param extension Erweiterung der Dateien die gesucht werden
	 */
	protected ArrayList<RecentItem> scanDirectory(File dir, final String extension) {
		ArrayList<RecentItem> recentLoaded = new ArrayList<RecentItem>();
		if (dir == null || ! dir.exists() || ! Utils.isNotEmpty(extension)) {
			return recentLoaded;
		}
		
		// look for files...
		FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
            	// The extension plus a dot must fit before the name, so a name that is only ".ext"
            	// is not accepted; with "ste", "a.ste" (5 characters) is longer than 4 and passes.
            	int add = extension != null ? extension.length()+1 : 1;
            	if (
            			extension != null
            			&& name != null
            			&& name.contains(".")
            			&& name.toLowerCase().endsWith(extension)
            			&& name.length() > add)
            	{
            		return true;
            	}
            	return false;
            }
         };
        
        
        File[] files = null;
        if (dir != null) {
           files = dir.listFiles(filter);
        }
         
        if (files == null) {
         	return recentLoaded;
        }
        
        // sort by file's date
        LinkedList<File> sortList = new LinkedList<File>();
        for (File file : files) {
        	if (file == null || file.getName() == null) {
        		continue;
        	}
        	
        	sortList.add(file);
        }
        
        Comparator<File> fileDateDescendingComparator = 
        	new Comparator<File>() {
				@Override
				public int compare(File file0, File file1) {
					String s0 = null; 
					if (file0 != null && file0.getName() != null) {
						// The sort key is the modification time in milliseconds, written as
						// decimal text, followed by the name. The comparison is a string
						// comparison, so it only follows time order when both times have the same
						// number of digits.
						s0 = file0.lastModified() + file0.getName();
					}
					String s1 = null;
					if (file1 != null && file1.getName() != null) {
						s1 = file1.lastModified() + file1.getName();
					}
					
					
					if (s0 == null || s1 == null) {
						// A null key always returns 1, whichever argument is null.
						return 1;
					}
					// -1 * ermöglicht eine Absteigende Sortierung (jüngstes oben)
					return -1 * s0.compareTo(s1);
				}
	        };
	        
	        if (files.length > 0) {
	        	Collections.sort(sortList, fileDateDescendingComparator);
	        	files = sortList.toArray(new File[]{});
	        }
	        
	        
        for (int i = 0; i < files.length; i++) {
        	File file = files[i];
        	if (file == null || file.getName() == null) {
        		continue;
        	}
        	
        	LastUsedFile jstfile = null;
        	try {
        		recentLoaded.add(new LastUsedFile(file, false)); 
        		// Stop after five files have been taken; files whose entry cannot be built are
        		// logged and skipped, and the scan then goes on to older files.
        		if (recentLoaded.size() >= 5) {
        			break;
        		}
        	}
     		catch(Exception ex) {
     			log.debug("Could not initialize JstPubLastUsedFile: " + (file != null ? file.toString() : "NULL"), ex);
     		}
        }
		
		return recentLoaded;	
	}
	
	
	/**
	 * Entfernt aus source alle Einträge, deren Dateiname auch in other vorkommt.
	 * Ist other leer, wird source unverändert zurückgegeben.
	 * @param source STEs in Collection hier zurückmelden
	 * @param other STEs die abgezogen werden sollen
	 */
	private ArrayList<RecentItem> subtract(ArrayList<RecentItem> source, ArrayList<RecentItem> other) {
		ArrayList<RecentItem> recentLoaded = new ArrayList<RecentItem>();
		// An empty other list returns source itself, not a copy, and that can be null.
		if (other == null || other.size() < 1) {
			return source;
		}
		if ( source == null || source.size() < 1) {
			return recentLoaded;
		}
		
		for (RecentItem file : source) {
			boolean exists = false;

			// Dateiname für den Vergleich
			String cmpFile = 
				new FwFile(file.getFile()).getBaseName();
			if (cmpFile == null || ! Utils.isNotEmpty(cmpFile)) {
				continue;
			}
			// in 'other' suchen; wenn gefunden, nicht übernehmen
			for (RecentItem otherFile : other) {
				String cmpOth =
					new FwFile(otherFile.getFile()).getBaseName();
				if (cmpOth == null || ! Utils.isNotEmpty(cmpOth)) {
					continue;
				}
				
				if (cmpFile.equals(cmpOth)) {
					exists = true;
					break;
				}			
			}
	
			if (! exists) {
				recentLoaded.add(file);
			}
		} 
		
		return recentLoaded;
	}
	

	/**
	 * Helfer zur Bildung eines Wertes für Settings-Key-Suffix (1-5).
	 * @param basicKey
	 * @param position listenposition
	 */
	protected String indexedKey(String basicKey, int position) {
		// Validierung/Fehlerprüfung
		if (basicKey == null || ! Utils.isNotEmpty(basicKey) || position <= 0 || position > 5) {
			return null;
		}
		
		// Key mit Positions-Suffix
		return basicKey + position;
	}
	
	/**
	 * Speichert eine Liste von Einträgen in einen {@link ConfigStore}
	 * @param store
	 * @param key
	 * @param entries
	 */
	protected synchronized void saveToStore(PersistenceProperties store, String key, ArrayList<RecentItem> entries) {
		// Alle fünf Positionen neu schreiben, damit keine alten Einträge übrig bleiben
		for (int i = 0; i < 5; i++) {
			String key2 = indexedKey(key, i+1);
			if (key2 == null) {
				continue;
			}
			
			LastUsedFile lastUsed = new LastUsedFile(store, key2);
			
			// Werte entfernen
			if (lastUsed != null && lastUsed.getFile() != null) {
				lastUsed.removeFrom(store, key2);
			}
			
			if (i < entries.size() && entries.get(i) != null) {				
				entries.get(i).saveTo(store, key2);
			}
		}
	}

	
	@Override
	protected void setProperties(PersistenceProperties store) {
		this.store = store;
	}


	@Override
	protected void setSaveDir(File lastUsedDir) {
		// A path that does not exist, or that is not a directory, is ignored, and the previous
		// value stays in place; the same holds for setLastYearDir.
		if (lastUsedDir == null || ! lastUsedDir.exists() || ! lastUsedDir.isDirectory()) {
			return;
		}
		
		this.lastUsedDir = lastUsedDir;
	}


	@Override
	protected void setFileType(String fileExtension) {
		this.fileExtension = fileExtension;
	}


	@Override
	protected void setDefaults(PersistenceProperties props) {
		settings = props;		
	}

	@Override
	protected void setPeriodicSaveDir(File lastYearDir) {
		if (lastYearDir == null || ! lastYearDir.exists() || ! lastYearDir.isDirectory()) {
			return;
		}
		
		this.lastYearDir = lastYearDir;
	}


	@Override
	protected void setPeriodicFileType(String lastYearExtension) {
		this.lastYearExtension = lastYearExtension;		
	}

}
