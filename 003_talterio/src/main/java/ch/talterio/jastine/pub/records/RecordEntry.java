package ch.talterio.jastine.pub.records;

import ch.talterio.jastine.persistence.document.RecentFile;

import java.io.File;

/** A recently used tax return that knows whether its declaration is completed. */
public class RecordEntry extends RecentFile {

	private final boolean accomplished;

	/**
	 * The completed flag is fixed at creation; a later completion needs a new entry.
	 */
	public RecordEntry(File file, boolean accomplished) {
		super(file);
		this.accomplished = accomplished;
	}

	public boolean isAccomplished() {
		return accomplished;
	}
}
