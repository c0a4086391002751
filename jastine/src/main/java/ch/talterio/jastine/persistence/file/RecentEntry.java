package ch.talterio.jastine.persistence.file;

import java.io.File;

/**
 * An entry of the last used files.
 */
public interface RecentEntry {

	File getFile();

	/**
	 * The text shown in the recent-files list instead of the file itself.
	 */
	String getDisplayName();
}
