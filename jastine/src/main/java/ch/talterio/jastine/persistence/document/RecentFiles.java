package ch.talterio.jastine.persistence.document;

import ch.talterio.jfw.Settings;

import java.io.File;
import java.util.ArrayList;

/**
 * The recently used files (most recent first, at most {@link #MAX_FILES}), kept in the settings
 * under {@code lastused.file.0}, {@code lastused.file.1} ...; files that no longer exist are left
 * out.
 */
public class RecentFiles {

	public static final int MAX_FILES = 9;
	private static final String KEY = "lastused.file.";

	private static RecentFiles instance = null;

	private RecentFiles() {
	}

	public static synchronized RecentFiles getInstance() {
		if (instance == null) {
			instance = new RecentFiles();
		}
		return instance;
	}

	/** The existing recently used files, most recent first. */
	public ArrayList getFiles() {
		ArrayList files = new ArrayList();
		for (int i = 0; i < MAX_FILES; i++) {
			String path = Settings.getInstance().getProperty(KEY + i);
			// A missing file's entry stays in the settings; it is only skipped here.
			if (path != null && path.length() > 0 && new File(path).isFile()) {
				files.add(new RecentFile(new File(path)));
			}
		}
		return files;
	}

	/** Puts the file at the top of the list. */
	public synchronized void add(File file) {
		ArrayList paths = new ArrayList();
		// The new path goes first; the check below drops its old entry, so the list holds no
		// duplicates.
		paths.add(file.getAbsolutePath());
		for (int i = 0; i < MAX_FILES; i++) {
			String path = Settings.getInstance().getProperty(KEY + i);
			if (path != null && path.length() > 0 && !paths.contains(path)) {
				paths.add(path);
			}
		}
		for (int i = 0; i < MAX_FILES; i++) {
			// All MAX_FILES keys are rewritten and unused slots get "", so old entries are
			// cleared. With 9 entries and a new file, the oldest falls off.
			Settings.getInstance().setProperty(KEY + i, i < paths.size() ? (String) paths.get(i) : "");
		}
	}
}
