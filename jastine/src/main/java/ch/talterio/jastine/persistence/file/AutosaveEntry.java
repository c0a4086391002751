package ch.talterio.jastine.persistence.file;

import java.io.File;

/**
 * An autosaved document offered for restore: its tax file (null for a never saved document) and
 * when it was autosaved.
 */
public class AutosaveEntry {

	private final File file;
	/**
	 * Kept as the text it was given; nothing here parses or orders it.
	 */
	private final String timestamp;

	public AutosaveEntry(File file, String timestamp) {
		this.file = file;
		this.timestamp = timestamp;
	}

	public File getFile() {
		return file;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
