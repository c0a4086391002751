package ch.talterio.jastine.persistence.document;

import java.io.File;

/**
 * A file of the list of recently used files.
 */
public class RecentFile {

	private final File file;

	public RecentFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** The file name without its extension, as the menu shows it. */
	public String getName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with a dot whole, e.g. "steuer.tax" shows as "steuer" and
		// ".tax" stays ".tax".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The name the file menu shows (part 003's name for {@link #getName()}). */
	public String getDisplayName() {
		return getName();
	}
}
