package ch.talterio.jastine.data.recent;

import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.persistence.document.RecentFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The recently used returns: those of the current period (the program's list) and those of the
 * previous period, read from the previous period's settings file (its {@code lastused.file.N}
 * entries).
 */
public class LastUsedProvider {

	private final File source;

	private LastUsedProvider(File source) {
		this.source = source;
	}

	/**
	 * @param source the previous period's settings file (or a directory: then there is no
	 *            previous-period list)
	 * @param filter not used (may be null)
	 */
	public static LastUsedProvider create(File source, Object filter) {
		// filter is ignored; the source is kept as given and only checked when the previous-period
		// list is read.
		return new LastUsedProvider(source);
	}

	/** The recently used returns of the current period (list of {@link RecentFile}). */
	public List getCurrentList() {
		return RecentFiles.getInstance().getFiles();
	}

	/** The recently used returns of the previous period that still exist. */
	public List getLastYearList() {
		List list = new ArrayList();
		// Null, a directory or a missing file gives an empty list.
		if (source == null || !source.isFile()) {
			return list;
		}
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(source);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable settings file also gives an empty list, not an error.
			return list;
		}
		// Reads lastused.file.0 to lastused.file.(MAX_FILES - 1); a missing number is skipped, not
		// treated as the end, and paths that no longer name a file are left out.
		for (int i = 0; i < RecentFiles.MAX_FILES; i++) {
			String path = props.getProperty("lastused.file." + i);
			if (path != null && new File(path).isFile()) {
				list.add(new RecentFile(new File(path)));
			}
		}
		return list;
	}
}
