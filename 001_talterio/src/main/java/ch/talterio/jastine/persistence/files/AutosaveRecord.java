package ch.talterio.jastine.persistence.files;

import ch.talterio.jastine.persistence.file.AutosaveEntry;

import java.io.File;

/**
 * An autosave the user chose to restore: the original tax file (null for a return never saved) and
 * the autosaved copy holding the data.
 */
public class AutosaveRecord {

	private final File file;
	private final File data;

	public AutosaveRecord(AutosaveEntry entry, File data) {
		// Only the entry's file is kept, and it may be null for a return that was never saved.
		this.file = entry.getFile();
		this.data = data;
	}

	/** The tax file the autosave belongs to, or null. */
	public File getFile() {
		return file;
	}

	/** The autosaved copy with the data to restore. */
	public File getData() {
		return data;
	}
}
